/*
 * Stand-in for the ShareSDK (cn.sharesdk), which no registry serves. No platform client is on this
 * device, so sign-in and sharing end in the platform's "client not installed" error, unless a test
 * has installed a client account with installClient.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final Map<String, Map<String, String>> clientAccounts = new HashMap<>();

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener platformActionListener;
    private boolean ssoDisabled;

    public abstract String getName();

    /**
     * The error this platform reports when its client app is missing.
     */
    protected abstract Throwable clientNotExist();

    /**
     * Test hook: makes the named platform's client present, signed in with this account (keys as
     * exportData gives them back). A null account removes the client again.
     */
    public static synchronized void installClient(String platformName, Map<String, String> account) {
        if (account == null) {
            clientAccounts.remove(platformName);
        } else {
            clientAccounts.put(platformName, new HashMap<>(account));
        }
    }

    private static synchronized Map<String, String> clientAccount(String platformName) {
        Map<String, String> account = clientAccounts.get(platformName);
        return account == null ? null : new HashMap<>(account);
    }

    public PlatformDb getDb() {
        return db;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    /**
     * The removeCookie flag is ignored here; in ShareSDK, passing true also clears the platform's
     * saved web login cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * Signs in through the client and reports the account's user info.
     */
    public void showUser(String account) {
        // The account argument is ignored: this stub reports the installed client's own account,
        // while ShareSDK looks up the named user, with null meaning the signed-in one.
        Map<String, String> user = clientAccount(getName());
        if (user == null) {
            fail(ACTION_USER_INFOR, clientNotExist());
            return;
        }
        db.clear();
        HashMap<String, Object> data = new HashMap<>();
        for (Map.Entry<String, String> e : user.entrySet()) {
            db.put(e.getKey(), e.getValue());
            data.put(e.getKey(), e.getValue());
        }
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_USER_INFOR, data);
        }
    }

    /**
     * The params are ignored and nothing is sent; ShareSDK hands the title, text, image and link
     * to the platform.
     */
    public void share(ShareParams params) {
        if (clientAccount(getName()) == null) {
            fail(ACTION_SHARE, clientNotExist());
            return;
        }
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(int action, Throwable error) {
        if (platformActionListener != null) {
            platformActionListener.onError(this, action, error);
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private Bitmap imageData;
        private String titleUrl;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
