package project.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

/**
 * The static fields are filled in onCreate and stay null until the application has been created.
 */
public class G extends Application {
    //region Properties
    public final static String API_URL = "https://app-host.example/api/mobile";
    private static LayoutInflater layoutInflater;
    public static SharedPreferences shared;
    public static SharedPreferences.Editor editor;
    public static String site_path;
    public static JSONArray pages;
    public static G app;
    public static Context context; // Application Context
    public static Handler handler;
    public static RequestQueue requestQueue; // One queue, and its worker threads, for all requests
    private static Activity currentActivity; // Current Activity (The Recent Opened Activity in Foreground)
    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        context = getApplicationContext();
        // A Handler built without a looper binds to the calling thread. onCreate runs on the main
        // thread, so posted work runs there.
        handler = new Handler();
        layoutInflater = LayoutInflater.from(context);
        shared = context.getSharedPreferences("SosMePref", MODE_PRIVATE);
        // This single editor is shared; its changes persist only after apply() or commit().
        editor = shared.edit();
        FirebaseApp.initializeApp(this);
        requestQueue = Volley.newRequestQueue(context);
    }

    public static G get() {
        return app;
    }


    /**
     * Set Activity as Current Application Activity
     *
     * @param currentActivity Activity That Set for CurrentActivity
     */
    public static void setCurrentActivity(Activity currentActivity) {
        G.currentActivity = currentActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getContext() {
        // Falls back to the application context while no activity is set, or after
        // setCurrentActivity(null).
        return (currentActivity != null) ? currentActivity : context;
    }

    /**
     * @return LayoutInflater That Used For Inflating Layout.
     */
    public static LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * Return the specified view layout by its resource id
     *
     * @param resource Id of Layout Resource That Return.
     * @return Inflated Layout
     */
    public static View inflateLayout(int resource) {
        // With a null root, the view is not attached and the root layout params of the resource
        // are not applied.
        return layoutInflater.inflate(resource, null);
    }

    /**
     * Return the specified view layout by its resource id and The Specified Root view
     *
     * @param resource Id of Layout Resource That Return
     * @param rootView Root View That Use For Inflating Layout
     * @return Inflated Layout
     */
    public static View inflateLayout(int resource, ViewGroup rootView) {
        return layoutInflater.inflate(resource, rootView);
    }

    /**
     * Resolve google.com and report whether it succeeded
     *
     * @param timeout Time in milliseconds to wait for the lookup to complete
     * @return True if google.com could be resolved within the timeout
     */
    public static boolean isConnected(int timeout) {

        // The calling thread is blocked for up to timeout milliseconds waiting for the lookup.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<InetAddress> future = executor.submit(() -> {
            try {
                Log.i("Connectivity", InetAddress.getByName("google.com") + " <- ip");
                return InetAddress.getByName("google.com");
            } catch (UnknownHostException e) {
                Log.i("Connectivity", "null");
                return null;
            }
        });

        InetAddress ip = null;
        try {
            ip = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // treated as not connected
        }
        // Stops a lookup that is still running and lets the executor's thread end
        future.cancel(true);
        executor.shutdown();

        // Returns false when the host cannot be resolved, the wait times out, the thread is
        // interrupted or the task fails.
        return ip != null;
    }
}
