// Stand-in for CheckUpdateLibrary (com.qiangxi.checkupdatelibrary.CheckUpdateOption): what Q.show shows and
// downloads.
package com.qiangxi.checkupdatelibrary;

public class CheckUpdateOption {
    String appName, filePath, fileName, newAppUpdateDesc, newAppUrl, newAppVersionName;
    String notificationSuccessContent, notificationFailureContent, notificationTitle;
    float newAppSize;
    int notificationIconResId;

    public static class Builder {
        private final CheckUpdateOption o = new CheckUpdateOption();

        public Builder setAppName(String appName) {
            o.appName = appName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            o.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            o.fileName = fileName;
            return this;
        }

        /** Accepted for the caller, which names no picture. */
        public Builder setImageUrl(String imageUrl) {
            return this;
        }

        /** Accepted for the caller, which always forces the update. */
        public Builder setIsForceUpdate(boolean isForceUpdate) {
            return this;
        }

        public Builder setNewAppSize(float newAppSize) {
            o.newAppSize = newAppSize;
            return this;
        }

        public Builder setNewAppUpdateDesc(String newAppUpdateDesc) {
            o.newAppUpdateDesc = newAppUpdateDesc;
            return this;
        }

        public Builder setNewAppUrl(String newAppUrl) {
            o.newAppUrl = newAppUrl;
            return this;
        }

        public Builder setNewAppVersionName(String newAppVersionName) {
            o.newAppVersionName = newAppVersionName;
            return this;
        }

        public Builder setNotificationSuccessContent(String notificationSuccessContent) {
            o.notificationSuccessContent = notificationSuccessContent;
            return this;
        }

        public Builder setNotificationFailureContent(String notificationFailureContent) {
            o.notificationFailureContent = notificationFailureContent;
            return this;
        }

        public Builder setNotificationIconResId(int notificationIconResId) {
            o.notificationIconResId = notificationIconResId;
            return this;
        }

        public Builder setNotificationTitle(String notificationTitle) {
            o.notificationTitle = notificationTitle;
            return this;
        }

        public CheckUpdateOption build() {
            return o;
        }
    }
}
