/*
 * Lists the speaker ids 0 to 4 for synthesis, with a Speaker annotation that lets lint check int
 * arguments against these constants.
 */
package com.syterel.park.baidu_nav.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpeakerCode {

    /**
     * With SOURCE retention the annotation exists only for compile-time checks and is gone at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SPEAKER_DEFAULT_FEMALE, SPEAKER_DEFAULT_MALE, SPEAKER_SPECIAL_MALE, SPEAKER_DU_XY, SPEAKER_DU_YY})
    public @interface Speaker {
    }

    public static final int SPEAKER_DEFAULT_FEMALE = 0;   // 默认普通女声
    public static final int SPEAKER_DEFAULT_MALE = 1;     // 默认普通男声
    public static final int SPEAKER_SPECIAL_MALE = 2;     // 特别男声
    public static final int SPEAKER_DU_XY = 3;            // 度逍遥
    public static final int SPEAKER_DU_YY = 4;            // 度丫丫
}
