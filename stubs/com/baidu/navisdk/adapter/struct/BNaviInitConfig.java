// Stand-in for Baidu navigation SDK's BNaviInitConfig (the SDK is not served): the SDK's storage folder and
// the listener of its initialisation.
package com.baidu.navisdk.adapter.struct;

import com.baidu.navisdk.adapter.IBaiduNaviManager;

/**
 * Holds just the storage root, folder name and init listener, and the builder checks none of them.
 */
public class BNaviInitConfig {
    private final String sdcardRootPath;
    private final String appFolderName;
    private final IBaiduNaviManager.INaviInitListener naviInitListener;

    private BNaviInitConfig(Builder builder) {
        sdcardRootPath = builder.sdcardRootPath;
        appFolderName = builder.appFolderName;
        naviInitListener = builder.naviInitListener;
    }

    public String getSdcardRootPath() {
        return sdcardRootPath;
    }

    public String getAppFolderName() {
        return appFolderName;
    }

    public IBaiduNaviManager.INaviInitListener getNaviInitListener() {
        return naviInitListener;
    }

    public static class Builder {
        private String sdcardRootPath;
        private String appFolderName;
        private IBaiduNaviManager.INaviInitListener naviInitListener;

        public Builder sdcardRootPath(String sdcardRootPath) {
            this.sdcardRootPath = sdcardRootPath;
            return this;
        }

        public Builder appFolderName(String appFolderName) {
            this.appFolderName = appFolderName;
            return this;
        }

        public Builder naviInitListener(IBaiduNaviManager.INaviInitListener naviInitListener) {
            this.naviInitListener = naviInitListener;
            return this;
        }

        public BNaviInitConfig build() {
            return new BNaviInitConfig(this);
        }
    }
}
