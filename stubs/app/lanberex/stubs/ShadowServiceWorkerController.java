/*
 * Serves one shared controller whose settings getter returns null, where Android returns a
 * settings object.
 */
package app.lanberex.stubs;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's WebView service-worker controller, which Robolectric lacks (its
 * WebViewFactory throws): getInstance() hands out one plain controller; with no WebView to serve,
 * the client that the bridge sets is dropped. Registered in robolectric.properties.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {
        }
    };

    @Implementation
    public static ServiceWorkerController getInstance() {
        return INSTANCE;
    }
}
