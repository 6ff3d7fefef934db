/*
 * Wraps one picture download as a Callable for an executor: call() hands the name and URL to the
 * manager and returns the saved .jpg path, or null on failure.
 */
package app.managers;

import java.util.concurrent.Callable;

/**
 * Picture download
 */
class PictureDownloadTask implements Callable<String> {
    final PicturesManager manager;
    final String name;
    final String url;

    PictureDownloadTask(PicturesManager manager, String name, String url) {
        this.manager = manager;
        this.name = name;
        this.url = url;
    }

    @Override
    public String call() {
        return PicturesManager.downloadPictureFrom(manager, name, url);
    }
}
