/*
 * Shared configuration values; fields in an interface are implicitly public static final, so these
 * are compile-time constants inlined into callers.
 */
package com.galsatix.gctc.common;

/**
 * description：公共配置参数
 */
public interface ApplicationConfig {

    boolean DEVELOP_DEBUG_MODE = true;

    String FOLDER_NAME = "/compress_imgs";

    int DEFAULT_MAX_SIZE = 256;

    String PATH_CACHE_ZIP_IMGS = FOLDER_NAME;

    /**
     * 服务器错误时是否弹出Toast
     */
    boolean IS_SERVER_ERR_TOAST = true;

    int MAX_UPLOAD_DEFAULT = 3;
}
