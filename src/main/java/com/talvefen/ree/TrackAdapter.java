/*
 * Binds a list of Track records to RecyclerView rows in one of two modes fixed at construction: an
 * active mode whose rows carry audio-download, video-download, play and info buttons, and a
 * passive mode where the whole card is the only clickable area. Outside code pushes state changes
 * in by track id or video id through the set* methods. These change the matching Track in place
 * and call notifyItemChanged, so onBindViewHolder redraws that row from the updated fields. During
 * binding each clickable view is tagged with its track's id. The shared listeners read that tag
 * back, look the track up again and either forward it to the AdapterListener or, in passive mode,
 * open a view intent.
 */
package com.talvefen.ree;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
    /**
     * One instance of each listener is shared by every row, so the listeners tell rows apart only
     * through the view tag set in onBindViewHolder, not through captured positions.
     */
    private final View.OnClickListener mDownloadClickListener = new MyDownloadClickListener();
    private final View.OnClickListener mVideoDownloadClickListener = new MyVideoDownloadClickListener();
    private final View.OnClickListener mPlayClickListener = new MyPlayClickListener();
    private final View.OnClickListener mInfoClickListener = new MyInfoClickListener();
    private final View.OnClickListener mPassiveModeClickListener = new MyPassiveModeClickListener();
    /**
     * The constructor and setItems store the caller's list reference rather than a copy, so
     * addItems then also grows the caller's list.
     */
    private ArrayList<Track> mDataset;
    private Context context;
    /**
     * Corner radius in pixels for thumbnails, computed once from 4 dp in the constructor.
     */
    private int radius;
    /**
     * Set once at construction with no setter. onCreateViewHolder and onBindViewHolder both branch
     * on it, so switching modes needs a new adapter.
     */
    private boolean passiveMode;
    private AdapterListener listener;

    public TrackAdapter(ArrayList<Track> myDataset, Context context, AdapterListener listener, boolean passiveMode) {
        mDataset = myDataset;
        this.context = context;
        // Relies on context being assigned on the line above, since dpToPx reads its resources.
        this.radius = dpToPx(4);
        this.listener = listener;
        this.passiveMode = passiveMode;
    }

    /**
     * Replaces the whole list and redraws every row without diffing old and new items.
     */
    public void setItems(ArrayList<Track> myDataset) {
        this.mDataset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place and redraws every row; after clear() that list is a
     * fresh one created by the adapter.
     */
    public void addItems(ArrayList<Track> myDataset) {
        this.mDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty list instead of emptying the old one, so a list previously passed in
     * through setItems or the constructor keeps its contents.
     */
    public void clear() {
        mDataset = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Scales dp by the horizontal physical dpi over the 160 dpi baseline, dividing in float
     * because xdpi is a float. Example: xdpi 320 gives 320 / 160 = 2.0, so dpToPx(4) returns
     * round(8.0) = 8.
     */
    public int dpToPx(int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the live backing list, so changes made through it bypass the notify calls in this
     * class.
     */
    public ArrayList<Track> getData() {
        return mDataset;
    }

    /**
     * Linear search that returns the first match or null. It calls equals on each item's videoId,
     * so every item scanned before a match must have a non-null videoId.
     */
    public Track getItemByVideoId(String videoId) {
        for (Track item : mDataset) {
            if (item.videoId.equals(videoId)) return item;
        }
        return null;
    }

    /**
     * Linear search by numeric id that returns the first match, or null when no item has that id;
     * the click listeners rely on that null to ignore rows whose track is gone.
     */
    public Track getItemById(int id) {
        for (Track item : mDataset) {
            if (item.id == id) return item;
        }
        return null;
    }

    /**
     * Positional access that throws IndexOutOfBoundsException for a position outside 0..size-1.
     */
    public Track getItem(int pos){
        return mDataset.get(pos);
    }

    /**
     * Scans the whole list without stopping at the first match, so every item sharing the id is
     * updated and each of their rows is notified. pos equals the adapter position because rows map
     * one-to-one onto list indices.
     */
    public void setStatus(int id, String status) {
        int pos = 0;
        for (Track item : mDataset) {
            if (item.id == id) {
                item.status = status;
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Any type other than DownloadTask.TYPE_AUDIO is treated as video. Resetting to
     * DOWNLOAD_STATUS_DEFAULT also clears the matching downloaded-before flag, because
     * onBindViewHolder shows the finished label whenever that flag is set.
     */
    public void setDownloadStatus(int id, int status, int type) {
        int pos = 0;
        for (Track item : mDataset) {
            if (item.id == id) {
                if ( type == DownloadTask.TYPE_AUDIO ) {
                    item.audioDownloadStatus = status;
                    if ( status == Track.DOWNLOAD_STATUS_DEFAULT ) item.isAudioDownloadedBefore = false;
                } else {
                    item.videoDownloadStatus = status;
                    if ( status == Track.DOWNLOAD_STATUS_DEFAULT ) item.isVideoDownloadedBefore = false;
                }
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Uses the same full scan as setStatus but changes only streamStatus, which onBindViewHolder
     * maps to the play button's label, alpha and tint.
     */
    public void setStreamStatus(int id, int status) {
        int pos = 0;
        for (Track item : mDataset) {
            if (item.id == id) {
                item.streamStatus = status;
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Stores progress in the audio or video field according to type and rebinds the row. The value
     * is shown only while the matching status is DOWNLOAD_STATUS_DOWNLOADING.
     */
    public void setDownloadProgress(int id, int progress, int type) {
        int pos = 0;
        for (Track item : mDataset) {
            if (item.id == id) {
                if ( type == DownloadTask.TYPE_AUDIO ) item.audioDownloadProgress = progress;
                else item.videoDownloadProgress = progress;
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Overload keyed by videoId instead of numeric id, with the same type handling and flag reset;
     * every item whose videoId matches is updated.
     */
    public void setDownloadStatus(String videoId, int status, int type) {
        int pos = 0;
        for (Track item : mDataset) {
            if (item.videoId.equals(videoId)) {
                if ( type == DownloadTask.TYPE_AUDIO ) {
                    item.audioDownloadStatus = status;
                    if (status==Track.DOWNLOAD_STATUS_DEFAULT) item.isAudioDownloadedBefore = false;
                }
                else {
                    item.videoDownloadStatus = status;
                    if (status==Track.DOWNLOAD_STATUS_DEFAULT) item.isVideoDownloadedBefore = false;
                }
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Callbacks for active-mode clicks; each method receives the Track found again by id at click
     * time.
     */
    public interface AdapterListener {
        void downloadAudio(Track item);

        void downloadVideo(Track item);

        void play(Track item);

        void info(Track item);

        void onCardClick();
    }

    /**
     * Caches a row's child views once per inflated layout so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public RelativeLayout mCard;
        public TextView mTitle;
        public TextView mDuration;
        public TextView mChannelTitle;
        public ImageView mImageView;
        public AppCompatButton mAudioDownloadButton, mVideoDownloadButton, mPlayButton, mInfoButton;

        public ViewHolder(View v) {
            super(v);

            mCard = v.findViewById(R.id.associatedcoasthighestkawinpenduduk);
            mTitle = v.findViewById(R.id.historicdidadministered);
            mDuration = v.findViewById(R.id.denselysupplytourism);
            mImageView = v.findViewById(R.id.variationsmuslimpowers);
            mChannelTitle = v.findViewById(R.id.perscholarhighestpointworksleopard);
            // The button lookups and the info label sit in a try with an empty catch. If a step
            // throws, for example setText on a button the inflated layout lacks, the exception is
            // dropped and any fields not yet assigned stay null.
            try {
                mAudioDownloadButton= v.findViewById(R.id.directionnagapuramincreasinglyover);
                mVideoDownloadButton = v.findViewById(R.id.coloniallorevella);
                mPlayButton = v.findViewById(R.id.shortmalaccacultivationhighway);
                mInfoButton = v.findViewById(R.id.annuallyonessoutheast);
                mInfoButton.setText(EncryptedStrings.get(mInfoButton.getContext(), R.string.RainforestCorporationNationHalf));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Picks the row layout by mode. The ViewHolder looks up the same ids in both layouts, but
        // its button fields are used only when passiveMode is false.
        if ( passiveMode ) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coffeetokensannually, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.immigratedfigurestenggerese, parent, false);
        }
        ViewHolder vh = new ViewHolder(v);
        // Typeface and listener setup runs once per created holder rather than on every bind,
        // since neither changes when the holder is recycled for another item.
        if (!passiveMode) {
            // All four buttons get the same cached typeface, looked up through the first button's
            // context.
            vh.mAudioDownloadButton.setTypeface(TypefaceCache.get(vh.mAudioDownloadButton.getContext(), EncryptedStrings.get(context, R.string.CornelisWhichSourceseditIndependent)));
            vh.mVideoDownloadButton.setTypeface(TypefaceCache.get(vh.mAudioDownloadButton.getContext(), EncryptedStrings.get(context, R.string.CornelisWhichSourceseditIndependent)));
            vh.mPlayButton.setTypeface(TypefaceCache.get(vh.mAudioDownloadButton.getContext(), EncryptedStrings.get(context, R.string.CornelisWhichSourceseditIndependent)));
            vh.mInfoButton.setTypeface(TypefaceCache.get(vh.mAudioDownloadButton.getContext(), EncryptedStrings.get(context, R.string.CornelisWhichSourceseditIndependent)));
            vh.mAudioDownloadButton.setOnClickListener(mDownloadClickListener);
            vh.mVideoDownloadButton.setOnClickListener(mVideoDownloadClickListener);
            vh.mPlayButton.setOnClickListener(mPlayClickListener);
            vh.mInfoButton.setOnClickListener(mInfoClickListener);
        } else {
            // In passive mode only the card reacts to clicks, and the buttons get no listeners.
            vh.mCard.setOnClickListener(mPassiveModeClickListener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Sets every shown field from the item on each bind, because recycled holders still
        // display the previous item.
        Track item = mDataset.get(position);
        holder.mTitle.setText(item.title);
        holder.mChannelTitle.setText(item.channelTitle);
        holder.mDuration.setText(item.getDuration(context));
        // Loads the thumbnail through the shared Picasso instance, rounds its corners by the
        // precomputed radius and crops it to the ImageView. Tagging the request lets Picasso pause
        // or cancel all requests with that tag together.
        PicassoHolder.getPicassoInstance(context).load(item.thumbnailURL).transform(new RoundedCornersTransformation(radius, 0)).fit().centerCrop().tag(EncryptedStrings.get(context, R.string.AcademyRarestPercentYieldsAdherents)).into(holder.mImageView);

        if (!passiveMode) {
            // The tags hold the track id rather than the position, so listeners find the right
            // Track even after the list changes; each listener's int cast unboxes this Integer.
            holder.mAudioDownloadButton.setTag(item.id);
            holder.mVideoDownloadButton.setTag(item.id);
            holder.mPlayButton.setTag(item.id);
            holder.mInfoButton.setTag(item.id);
            holder.mInfoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_400)));
            // The audio branches are checked in order. Preparing or queued shows a waiting label
            // at 0.6 alpha, and downloading shows the progress. A status that is neither completed
            // nor previously downloaded picks among default, error and auto-retry. A completed or
            // previously downloaded track falls through to the finished label with the darkest
            // tint.
            if (item.audioDownloadStatus == Track.DOWNLOAD_STATUS_PREPARING || item.audioDownloadStatus == Track.DOWNLOAD_STATUS_QUEUED) {
                holder.mAudioDownloadButton.setText(EncryptedStrings.get(context, R.string.AdministrationLiveRoyal));
                setAlpha(holder.mAudioDownloadButton,0.6f);
                holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            } else if (item.audioDownloadStatus == Track.DOWNLOAD_STATUS_DOWNLOADING) {
                // Progress is the single format argument, so the resource string needs exactly one
                // placeholder that accepts an int.
                holder.mAudioDownloadButton.setText(String.format(EncryptedStrings.get(context, R.string.PresenceOriginallyCreateAgo), item.audioDownloadProgress));
                setAlpha(holder.mAudioDownloadButton, 1f);
                holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_700)));
            } else if (item.audioDownloadStatus != Track.DOWNLOAD_STATUS_COMPLETED && !item.isAudioDownloadedBefore) {
                if (item.audioDownloadStatus == Track.DOWNLOAD_STATUS_DEFAULT) {
                    holder.mAudioDownloadButton.setText(EncryptedStrings.get(context, R.string.EmpireStoryBuffaloBukuDespite));
                    setAlpha(holder.mAudioDownloadButton, 1f);
                    holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
                } else if (item.audioDownloadStatus == Track.DOWNLOAD_STATUS_ERROR) {
                    setAlpha(holder.mAudioDownloadButton, 1f);
                    holder.mAudioDownloadButton.setText(EncryptedStrings.get(context, R.string.SpokenMalaccaRegardedDoubledFounded));
                    holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
                } else if (item.audioDownloadStatus == Track.DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY) {
                    setAlpha(holder.mAudioDownloadButton, 1f);
                    holder.mAudioDownloadButton.setText(EncryptedStrings.get(context, R.string.AdministrationLiveRoyal));
                    holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
                }
            } else {
                holder.mAudioDownloadButton.setText(EncryptedStrings.get(context, R.string.SuchHawkeagleExport));
                setAlpha(holder.mAudioDownloadButton, 1f);
                holder.mAudioDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_800)));
            }
            // The video button follows the same order and rules as the audio button, with purple
            // tints in place of blue.
            if (item.videoDownloadStatus == Track.DOWNLOAD_STATUS_PREPARING || item.videoDownloadStatus == Track.DOWNLOAD_STATUS_QUEUED) {
                holder.mVideoDownloadButton.setText(EncryptedStrings.get(context, R.string.AdministrationLiveRoyal));
                setAlpha(holder.mVideoDownloadButton, 0.6f);
                holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
            } else if (item.videoDownloadStatus == Track.DOWNLOAD_STATUS_DOWNLOADING) {
                holder.mVideoDownloadButton.setText(String.format(EncryptedStrings.get(context, R.string.PresenceOriginallyCreateAgo), item.videoDownloadProgress));
                setAlpha(holder.mVideoDownloadButton, 1f);
                holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_700)));
            } else if (item.videoDownloadStatus != Track.DOWNLOAD_STATUS_COMPLETED && !item.isVideoDownloadedBefore) {
                if (item.videoDownloadStatus == Track.DOWNLOAD_STATUS_DEFAULT) {
                    holder.mVideoDownloadButton.setText(EncryptedStrings.get(context, R.string.UnitedTerritorialBrahmin));
                    setAlpha(holder.mVideoDownloadButton, 1f);
                    holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
                } else if (item.videoDownloadStatus == Track.DOWNLOAD_STATUS_ERROR) {
                    holder.mVideoDownloadButton.setText(EncryptedStrings.get(context, R.string.SpokenMalaccaRegardedDoubledFounded));
                    setAlpha(holder.mVideoDownloadButton, 1f);
                    holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
                } else if (item.videoDownloadStatus == Track.DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY) {
                    setAlpha(holder.mVideoDownloadButton, 1f);
                    holder.mVideoDownloadButton.setText(EncryptedStrings.get(context, R.string.AdministrationLiveRoyal));
                    holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
                }
            } else {
                holder.mVideoDownloadButton.setText(EncryptedStrings.get(context, R.string.SuchHawkeagleExport));
                setAlpha(holder.mVideoDownloadButton, 1f);
                holder.mVideoDownloadButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_800)));
            }
            // Preparing and buffering share the waiting label at 0.6 alpha, playing uses the
            // darker green, and default restores the start label.
            if (item.streamStatus == Track.STREAM_STATUS_PREPARING || item.streamStatus == Track.STREAM_STATUS_BUFFERING) {
                holder.mPlayButton.setText(EncryptedStrings.get(context, R.string.AdministrationLiveRoyal));
                setAlpha(holder.mPlayButton, 0.6f);
                holder.mPlayButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
            } else if (item.streamStatus == Track.STREAM_STATUS_PLAYING) {
                holder.mPlayButton.setText(EncryptedStrings.get(context, R.string.ExceptionalCourtPopulationUsurpedEastwest));
                setAlpha(holder.mPlayButton, 1f);
                holder.mPlayButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_800)));
            } else if (item.streamStatus == Track.STREAM_STATUS_DEFAULT) {
                holder.mPlayButton.setText(EncryptedStrings.get(context, R.string.LanguageseditCompanyAwakening));
                setAlpha(holder.mPlayButton, 1f);
                holder.mPlayButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
            }
        } else {
            // Passive rows tag only the card, and MyPassiveModeClickListener reads that tag back.
            holder.mCard.setTag(item.id);
        }
    }

    /**
     * The row count follows the backing list's size directly, so changes made through getData()
     * show only after a notify call.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /** Sets the view's alpha where the platform supports it (API 11+).
     *
     * @param v view
     * @param alpha alpha
     */
    private static void setAlpha(View v, float alpha) {
        // Below API 11 the call is skipped and the view keeps its current opacity.
        if (Build.VERSION.SDK_INT >= 11) {
            v.setAlpha(alpha);
        }
    }

    /**
     * Builds a URI by appending the track's videoId to a prefix read from resources, then starts
     * an ACTION_VIEW activity from the clicked view's context. A click on a track no longer in the
     * list does nothing.
     */
    private class MyPassiveModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            Track item = getItemById(id);
            if (item != null) v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EncryptedStrings.get(context, R.string.CenturiesAttractedList) + item.videoId)));
        }
    }

    /**
     * Finds the track again from the tag id and forwards it to downloadAudio. A null lookup means
     * the track has left the list, and the click is ignored.
     */
    private class MyDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            Track item = getItemById(id);
            if (item != null) listener.downloadAudio(item);
        }

    }

    /**
     * Forwards straight to onCardClick without reading any tag or looking up a track.
     */
    private class MyCardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            listener.onCardClick();
        }
    }

    /**
     * Uses the same tag lookup as the audio listener and forwards the track to downloadVideo.
     */
    private class MyVideoDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            Track item = getItemById(id);
            if (item != null) listener.downloadVideo(item);
        }

    }

    /**
     * Uses the same tag lookup and forwards the track to play; a missing track is ignored.
     */
    private class MyPlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            Track item = getItemById(id);
            if (item != null) listener.play(item);
        }

    }

    /**
     * Uses the same tag lookup and forwards the track to info; a missing track is ignored.
     */
    private class MyInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            Track item = getItemById(id);
            if (item != null) listener.info(item);
        }

    }

}
