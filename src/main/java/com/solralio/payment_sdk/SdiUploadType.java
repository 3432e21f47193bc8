package com.solralio.payment_sdk;

/**
 * Kind of file uploaded to the terminal by SdiSystem.uploadBegin and upload.
 */
public enum SdiUploadType {
    SOFTWARE_UPDATE,
    CONFIGURATION,
    MEDIA
}
