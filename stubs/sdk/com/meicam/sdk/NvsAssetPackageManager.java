// Stand-in for the Meishe video SDK (NvsAssetPackageManager): installs effect packages. Every package needs a
// licence that Meishe issues for the app, and no licence can be verified here, so each install reports
// ASSET_PACKAGE_MANAGER_ERROR_INVALID_LICENSE and leaves the package id empty, as an invalid licence does.
package com.meicam.sdk;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_INVALID_LICENSE = 6;

    NvsAssetPackageManager() {
    }

    public int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type,
                                   boolean synchronous, StringBuilder assetPackageId) {
        return ASSET_PACKAGE_MANAGER_ERROR_INVALID_LICENSE;
    }
}
