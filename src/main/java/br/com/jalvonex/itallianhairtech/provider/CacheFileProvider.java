/*
 * Gives the cached files a FileProvider subclass of their own, with the authority kept as a
 * constant for building their content URIs.
 */
package br.com.jalvonex.itallianhairtech.provider;

import androidx.core.content.FileProvider;

/**
 * Shares the files the app writes to its cache directory (res/xml/cache_file_paths.xml).
 */
public class CacheFileProvider extends FileProvider {

    public static final String AUTHORITY = "br.com.jalvonex.itallianhairtech.provider.cache_files.fileprovider";
}
