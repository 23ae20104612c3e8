/*
 * A single shared helper that passes an alias and a sequence number to JPushInterface.setAlias.
 */
package jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands the alias set on login to JPush.
 */
public class TagAliasOperatorHelper {
    /**
     * Created when the class loads; the private constructor keeps any other instance from being
     * made.
     */
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only tagAliasBean.alias and the sequence reach JPush. A null tagAliasBean throws
     * NullPointerException before the call.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
