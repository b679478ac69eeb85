/*
 * Downloads an update file into the directory from SpiceReferenceseditRose.getDir, reporting
 * start, percentage progress, and success or error to an UpdateDownloadListener. The AsyncTask
 * callbacks onPreExecute, onProgressUpdate and onPostExecute run on the main thread and forward to
 * the listener. doInBackground does the network copy and stores the written file in outputFile for
 * onPostExecute.
 */
package com.talvefen.ree;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadTask extends AsyncTask<Object, Integer, Integer> {

    private Context context;
    private UpdateDownloadListener listener;
    private String link;
    private File outputFile;

    public UpdateDownloadTask(Context context, String link, UpdateDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.link = link;
    }

    @Override
    protected void onPreExecute() {
        this.listener.onUpdateDownloadStarted();

        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Object... args) {
        try {
            // A null or empty link falls back to the address from resources.
            URL url = new URL(link != null && !link.isEmpty() ? link : EncryptedStrings.get(context, R.string.CulturalAcademyAnyer));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(EncryptedStrings.get(context, R.string.MonthsFoundFrance));
            connection.setDoOutput(true);
            connection.connect();

            // On 404 the fallback address is opened instead. That connection is not configured or
            // connected here, so it uses HttpURLConnection's default GET method and connects when
            // getInputStream is called.
            if (connection.getResponseCode() == 404) {
                URL fallbackUrl = new URL(EncryptedStrings.get(context, R.string.CulturalAcademyAnyer));
                connection = (HttpURLConnection) fallbackUrl.openConnection();
            }

            File dir = SpiceReferenceseditRose.getDir(context);

            // With no directory nothing is written, but 0 is still returned, so the listener gets
            // onUpdateDownloadFinished with a null file.
            if (dir != null) {
                File file = new File(dir.getAbsolutePath());
                file.mkdirs();

                outputFile = new File(file, EncryptedStrings.get(context, R.string.InitiallyIntroductionSitePapuaStatus));
                // Both streams are closed however the copy ends.
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = connection.getInputStream()) {
                    long fileLength = connection.getContentLength();
                    byte[] buffer = new byte[1024];
                    int count;
                    long total = 0;
                    int lastProgress = -1;
                    while ((count = is.read(buffer)) != -1) {
                        total += count;

                        // With no length known (-1) or a length of 0 no percentage is published.
                        int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : -1;
                        // Progress is published only when the whole percentage changes, so each
                        // value reaches the listener once. For a 2048-byte file, the first
                        // 1024-byte read publishes 50.
                        if (lastProgress != progress) {
                            publishProgress(progress);
                            lastProgress = progress;
                        }

                        fos.write(buffer, 0, count);
                    }
                }
            }

            return 0;
        } catch (Exception e) {
            // Any exception is reported and turned into -1, which onPostExecute maps to
            // onUpdateDownloadError.
            SpiceReferenceseditRose.report(e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {

            this.listener.onUpdateDownloadFinished(outputFile);

        } else {
            this.listener.onUpdateDownloadError();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.listener.onUpdateDownloadProgressChanged(values[0]);

        super.onProgressUpdate(values);
    }

    public interface UpdateDownloadListener {

        void onUpdateDownloadStarted();

        void onUpdateDownloadProgressChanged(int progress);

        void onUpdateDownloadError();

        void onUpdateDownloadFinished(File file);

    }
}
