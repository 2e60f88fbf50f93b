/*
 * Runs an AndServer web server inside an Android Service, on the address from
 * NetworkUtils2.getLocalInetAddress(), port 8090, with a 10-second timeout. Each onStartCommand
 * hands build-then-start to the TaskExecutor pool, so this work stays off the main thread.
 * buildServer creates the server only while the field is null, and startServer starts it only when
 * it is not already running. onDestroy sets the destroyed flag before shutting down, and the
 * onStarted listener checks that flag. START_STICKY asks the system to restart the service, and
 * stopService is the static way to stop it.
 */
package com.lantedor.android.core.andserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.NetworkUtils2;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

public class TdxAndServer extends Service {

    private Server server;

    /**
     * Volatile so that the write in onDestroy is seen by the check in onStarted, which may run on
     * another thread.
     */
    private volatile boolean destroyed;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start and stop
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        shutdownServer();
        super.onDestroy();
    }

    /**
     * 1.初始化server
     * 2.启动server服务
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                buildServer();
                startServer();
            }
        });
        return Service.START_STICKY;
    }

    private void buildServer() {
        if (server == null) {
            server = AndServer.serverBuilder(getApplicationContext())
                    .inetAddress(NetworkUtils2.getLocalInetAddress())
                    .port(8090)
                    .timeout(10, TimeUnit.SECONDS)
                    .listener(new Server.ServerListener() {
                        @Override
                        public void onStarted() {
                            Logger.withTag("TdxAndServer").debug("TdxAndServer onStarted");
                            // This covers a startup that finishes after onDestroy has run. At that
                            // point shutdownServer did nothing, because isRunning was still false,
                            // so the server must be shut down here instead.
                            if (destroyed) {
                                shutdownServer();
                            }
                        }

                        @Override
                        public void onStopped() {
                            Logger.withTag("TdxAndServer").debug( "TdxAndServer onStopped");
                        }

                        @Override
                        public void onException(Exception e) {
                            Logger.withTag("TdxAndServer").logException(e, "TdxAndServer onException");
                        }
                    }).build();
        }

    }

    private void shutdownServer() {
        if (server != null && server.isRunning())
            server.shutdown();
    }

    private void startServer() {
        if (server != null && !server.isRunning()) {
            server.startup();
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), TdxAndServer.class);
        context.stopService(intent);
    }

}
