/*
 * Static factories that return four TemplateProvider implementations. Each provider reads its URL
 * from a different getter of the EditorUpdateManager singleton. A provider keeps only the
 * application context and reads the URL again on every getUrl call, so it returns the manager's
 * current value rather than the value at creation.
 */
package app.url;

import android.content.Context;

import com.elnoren.libhtmleditor.manager.EditorUpdateManager;

public class UrlProviders {

    // 工厂方法创建 URL 提供者
    public static TemplateProvider createFirstUrlProvider(Context context) {
        return new FirstUrlProvider(context);
    }

    public static TemplateProvider createSecondUrlProvider(Context context) {
        return new SecondUrlProvider(context);
    }

    public static TemplateProvider createThirdUrlProvider(Context context) {
        return new ThirdUrlProvider(context);
    }


    // URL 提供者实现（内部类）
    public static class FirstUrlProvider implements TemplateProvider {
        /**
         * Holding the application context keeps a long-lived provider from keeping an Activity
         * alive.
         */
        public Context appContext;

        public FirstUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        /**
         * Reads the cooperate preview URL; the other three providers differ only in which getter
         * they call.
         */
        @Override
        public String getUrl() {
            return EditorUpdateManager.getInstance(appContext).getCooperatePreviewUrl();
        }
    }

    public static class SecondUrlProvider implements TemplateProvider {
        public Context appContext;

        public SecondUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            return EditorUpdateManager.getInstance(appContext).getPreviewUrlFallback();
        }
    }

    public static class ThirdUrlProvider implements TemplateProvider {
        public Context appContext;

        public ThirdUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            return EditorUpdateManager.getInstance(appContext).getPreviewNewUrl();
        }
    }


    public static class FourthUrlProvider implements TemplateProvider {
        public Context appContext;

        public FourthUrlProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public String getUrl() {
            return EditorUpdateManager.getInstance(appContext).getPreviewUrl();
        }
    }

    /**
     * Pairs with FourthUrlProvider, which reads the plain preview URL.
     */
    public static TemplateProvider createFourthUrlProvider(Context context) {
        return new FourthUrlProvider(context);
    }
}
