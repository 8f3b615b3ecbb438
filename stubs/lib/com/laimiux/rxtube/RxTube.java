/*
 * Stand-in for RxTube, a reactive wrapper of the YouTube Data API that no registry serves.
 * Written from this project's callers (MyApplication, SearchEngine): only what they use.
 * The Java system property "youtube.root" (unset in normal use) sends every request to that
 * root, with the same path and query, instead of Google's.
 */
package com.laimiux.rxtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RxTube {

    public interface Query<T> {
        T create(YouTube youTube) throws Exception;
    }

    private final YouTube youTube;
    private final String apiKey;

    public RxTube(YouTube youTube, String apiKey) {
        this.youTube = youTube;
        this.apiKey = apiKey;
    }

    /**
     * Builds, keys and executes the request on the io scheduler when subscribed to; emits the
     * parsed response, or the failure through onError.
     */
    public <R> Observable<R> create(final Query<? extends YouTubeRequest<R>> query) {
        return Observable.fromCallable(new Callable<R>() {
            @Override
            public R call() throws Exception {
                YouTubeRequest<R> request = query.create(client());
                request.setKey(apiKey);
                return request.execute();
            }
        }).subscribeOn(Schedulers.io());
    }

    private YouTube client() {
        // The property is read on every request, so it can be set or cleared after this RxTube is
        // built.
        String root = System.getProperty("youtube.root");
        if (root == null || root.isEmpty()) {
            return youTube;
        }
        return new YouTube.Builder(youTube.getRequestFactory().getTransport(), youTube.getJsonFactory(),
                youTube.getRequestFactory().getInitializer())
                .setRootUrl(root.endsWith("/") ? root : root + "/")
                .setApplicationName(youTube.getApplicationName())
                .build();
    }
}
