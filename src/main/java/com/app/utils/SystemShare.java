/*
 * Collects share settings in a Builder and turns them into a single chooser launch. build keeps a
 * reference to the builder itself, not a copy, so setters called after build still change what
 * shareBySystem sends. shareBySystem reads the fields into one send intent and starts the system
 * chooser from the builder's activity.
 */
package com.app.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Shares text and files through the system's chooser. */
public class SystemShare {
    private final Builder builder;

    private SystemShare(Builder builder) {
        this.builder = builder;
    }

    public void shareBySystem() {
        Builder b = builder;
        // Any non-null list, even an empty one, selects ACTION_SEND_MULTIPLE, and shareFileUri is
        // then ignored below.
        Intent intent = new Intent(b.shareFileUriList != null ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(b.contentType);
        intent.putExtra(Intent.EXTRA_TEXT, b.textContent);
        if (b.shareFileUriList != null) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, b.shareFileUriList);
        } else if (b.shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, b.shareFileUri);
        }
        // Both names together pin an exact activity. A package alone limits the chooser to that
        // app's targets. A class name without a package is ignored.
        if (b.componentPackageName != null && b.componentClassName != null) {
            intent.setComponent(new ComponentName(b.componentPackageName, b.componentClassName));
        } else if (b.componentPackageName != null) {
            intent.setPackage(b.componentPackageName);
        }
        b.activity.startActivity(Intent.createChooser(intent, b.title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String textContent;
        private Uri shareFileUri;
        private ArrayList<Uri> shareFileUriList;
        private String componentPackageName;
        private String componentClassName;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * A list set here overrides any single Uri from setShareFileUri, whatever order the two
         * setters run in.
         */
        public Builder setshareFileUriList(ArrayList<Uri> shareFileUriList) {
            this.shareFileUriList = shareFileUriList;
            return this;
        }

        /**
         * className may be null to aim at the package without fixing a component.
         */
        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
