// Stand-in for Baidu navigation SDK's BNRoutePlanNode (the SDK is not served): a route's start or end point,
// Parcelable so that it travels in an Intent.
package com.baidu.navisdk.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only a latitude and a longitude, parcelled in that order; this builder has no setters for
 * the name, description or coordinate type that the SDK's node builder also takes.
 */
public class BNRoutePlanNode implements Parcelable {
    private final double latitude;
    private final double longitude;

    private BNRoutePlanNode(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<BNRoutePlanNode> CREATOR = new Creator<BNRoutePlanNode>() {
        @Override
        public BNRoutePlanNode createFromParcel(Parcel source) {
            return new BNRoutePlanNode(source.readDouble(), source.readDouble());
        }

        @Override
        public BNRoutePlanNode[] newArray(int size) {
            return new BNRoutePlanNode[size];
        }
    };

    public static class Builder {
        private double latitude;
        private double longitude;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public BNRoutePlanNode build() {
            return new BNRoutePlanNode(latitude, longitude);
        }
    }
}
