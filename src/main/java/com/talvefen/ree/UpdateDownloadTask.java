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
            URL url = new URL(link != null && !link.isEmpty() ? link : EncryptedStrings.get(context, R.string.CulturalAcademyAnyer));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(EncryptedStrings.get(context, R.string.MonthsFoundFrance));
            c.setDoOutput(true);
            c.connect();

            if (c.getResponseCode() == 404) {
                URL url2 = new URL(EncryptedStrings.get(context, R.string.CulturalAcademyAnyer));
                c = (HttpURLConnection) url2.openConnection();
            }

            File dir = SpiceReferenceseditRose.getDir(context);

            if (dir != null) {
                String PATH = dir.getAbsolutePath();

                File file = new File(PATH);
                file.mkdirs();

                outputFile = new File(file, EncryptedStrings.get(context, R.string.InitiallyIntroductionSitePapuaStatus));
                // Both streams are closed however the copy ends.
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = c.getInputStream()) {
                    long fileLength = c.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len1;
                    long total = 0;
                    int progressTmp = -1;
                    while ((len1 = is.read(buffer)) != -1) {
                        total += len1;

                        // With no length known (-1) or a length of 0 no percentage is published.
                        int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : -1;
                        if (progressTmp != progress) {
                            publishProgress(progress);
                            progressTmp = progress;
                        }

                        fos.write(buffer, 0, len1);
                    }
                }
            }

            return 0;
        } catch (Exception e) {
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
