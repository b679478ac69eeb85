/*
 * Binds a list of DownloadedTrack items to RecyclerView rows that show a title, an icon and a
 * delete label. Each row's view and delete label carry their track as a tag. One shared play
 * listener and one shared delete listener read that tag on click, update the list through the
 * videoId lookups, and then call the outer listener. For audio, a row tap toggles playback; for
 * other types it asks the listener to play the video. The list is held by reference, so add and
 * remove also change the caller's list.
 */
package com.talvefen.ree;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {
	/**
	 * May be null, in which case getItemCount reports an empty list; refresh replaces it.
	 */
	private List<DownloadedTrack> mData;
	private DownloadedAdapterListener listener;
	/**
	 * Compared with DownloadTask.TYPE_VIDEO and TYPE_AUDIO to choose the icon and the click route,
	 * and passed to onDelete and onPlayFileNotFoundError.
	 */
	private int type;
	
	// click listener
	private MyDeleteClickListener myDeleteClickListener = new MyDeleteClickListener();
	/**
	 * A single instance of each listener serves every row; the clicked track comes from the view's
	 * tag, which is set in onBindViewHolder.
	 */
	private MyPlayClickListener myPlayClickListener = new MyPlayClickListener();

	public DownloadedAdapter( List<DownloadedTrack> data, DownloadedAdapterListener listener, int type ) {

		mData = data;
		this.listener = listener;
		this.type = type;
	}
	
	/**
	 * Removes only the first track with this videoId. The break must follow remove, because
	 * continuing the for-each over the changed list would throw ConcurrentModificationException.
	 * Example: for ids [a, b, c] and b, i is 1, so remove(1) and notifyItemRemoved(1) run. With no
	 * match, nothing changes.
	 */
	public void removeItemByVideoId( String videoId ) {
		int i = 0;
		for( DownloadedTrack model : mData ) {
			if( model.videoId.equals(videoId) ) {
				mData.remove(i);
				notifyItemRemoved(i);
				break;
			}
			i++;
		}
	}
	
	public void setIsNewByVideoId( String videoId, boolean isNew ) {
		int i = 0;
		for( DownloadedTrack model : mData ) {
			if( model.videoId.equals(videoId) ) {
				model.isNew = isNew;
				// Rebinding the row lets onBindViewHolder switch the title between bold and
				// normal.
				notifyItemChanged(i);
				break;
			}
			i++;
		}
	}
	
	public void setIsPlayingByVideoId( String videoId, boolean isPlaying ) {
		int i = 0;
		for( DownloadedTrack model : mData ) {
			if( model.videoId.equals(videoId) ) {
				model.isPlaying = isPlaying;
				notifyItemChanged(i);
				break;
			}
			i++;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kalinggaosingdivisions, viewGroup, false);
		ViewHolder vh = new ViewHolder(v);

		vh.itemView.setClickable(true);
		// Listeners are attached once per holder here, not on each bind, so they have to find the
		// track through tags.
		vh.itemView.setOnClickListener(myPlayClickListener);
		vh.itemView.setBackgroundResource(R.drawable.preservedensewhomliteratureprincipalities);

		vh.delete.setOnClickListener( myDeleteClickListener );

		// The video icon does not depend on the item, so it is set once here; the audio icon
		// depends on isPlaying and is set on each bind.
		if( type == DownloadTask.TYPE_VIDEO ) //YOUTUBE
			vh.icon.setText( EncryptedStrings.get(vh.icon.getContext(), R.string.UnitedTerritorialBrahmin ) );

		return vh;
	}
	
	public void setSelected( String videoId, boolean selected ) {
		int i = 0;
		for( DownloadedTrack item : mData ) {
			if( item.videoId.equals(videoId) ) {
				item.isPlaying = selected;
				notifyItemChanged(i);
				break;
			}
			i++;
		}
	}
	
	public void refresh( List<DownloadedTrack> data ) {
		mData = data;
		notifyDataSetChanged();
	}
		
	@Override
	public void onBindViewHolder( ViewHolder viewHolder, int i) {
		DownloadedTrack model = mData.get(i);
		
		viewHolder.textView.setText( model.title );
		viewHolder.itemView.setTag(model);
		
		viewHolder.itemView.setSelected( model.isPlaying );
		
		// Delete
		viewHolder.delete.setText( EncryptedStrings.get( viewHolder.delete.getContext(), R.string.ViafPuraThomson ));
		// The delete label is reset on every bind, so a recycled row never keeps a first delete
		// tap that was meant for another track.
		viewHolder.delete.setTag(model);
		
		viewHolder.textView.setTypeface( null, model.isNew ? Typeface.BOLD : Typeface.NORMAL );
		
		if( type == DownloadTask.TYPE_AUDIO )
			viewHolder.icon.setText( EncryptedStrings.get( viewHolder.icon.getContext(), model.isPlaying ? R.string.LanguageseditCompanyAwakening : R.string.EmpireStoryBuffaloBukuDespite ) );
	}
	
	public void add( DownloadedTrack item ) {
		// New tracks go to the top, and notifyItemInserted(0) shifts every other row down by one.
		mData.add( 0, item );
		notifyItemInserted(0);
	}
	
	@Override
	public int getItemCount() {
		return null == mData ? 0 : mData.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public TextView icon;
		public TextView delete;
		
		public ViewHolder(View v) {
			super(v);
			
			textView = v.findViewById(R.id.arabicamensugrivaemployment);
			icon = v.findViewById(R.id.holdhistoryeditlivesportuguese);
			delete = v.findViewById(R.id.despitethoughmean);
			
			icon.setTypeface( TypefaceCache.get(icon.getContext(), EncryptedStrings.get(icon.getContext(), R.string.ProvinceBurdensMeansSharpPeasants )));
			delete.setTypeface( TypefaceCache.get(delete.getContext(), EncryptedStrings.get(delete.getContext(), R.string.ProvinceBurdensMeansSharpPeasants )));
		}
	}
	
	interface DownloadedAdapterListener {
		void onPlay( DownloadedTrack track );
		void onStop(DownloadedTrack model);
		void onDelete(DownloadedTrack model, int type);
		
		// Youtube
		void onPlayVideo(DownloadedTrack model);
		
		void onPlayFileNotFoundError( DownloadedTrack model, int type );
	}
	
	private class MyDeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// On the first tap the label still shows the delete text, so it only swaps to the
			// second text and returns; a tap on the swapped label goes on to delete.
			if( ((TextView)v).getText().equals(EncryptedStrings.get(v.getContext(), R.string.ViafPuraThomson)) ) {
				((TextView)v).setText(EncryptedStrings.get(v.getContext(), R.string.CimanukHindubuddhistMeanEncyclopediaResult));

				return;
			}
			
			DownloadedTrack model = (DownloadedTrack) v.getTag();

			if( null != model ) {

				// Playback is stopped before the row is removed and onDelete is called.
				if( model.isPlaying )
					listener.onStop(model);

				removeItemByVideoId( model.videoId );
				listener.onDelete(model, type);

				Snackbar.make( (View)v.getParent(), EncryptedStrings.get( v.getContext(), R.string.ServedRusaNotableLeadershipSlopes ), Snackbar.LENGTH_SHORT ).show();
			}

		}
	}
	
	private class MyPlayClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {

			DownloadedTrack model = (DownloadedTrack) v.getTag();
			
			// A file missing from its path is reported instead of played, whatever the type.
			if( model.exists() ) {
				
				if( type == DownloadTask.TYPE_AUDIO ) {			// Downloaded Data

					if( model.isPlaying ) {
						listener.onStop( model );
						setSelected( model.videoId, false );
					}
					else {

						// Change Status
						setIsNewByVideoId( model.videoId, false );
						setSelected( model.videoId, true );

						listener.onPlay( model );
					}
				} else
					listener.onPlayVideo(model);
					
			}		
			else {
				listener.onPlayFileNotFoundError( model, type );
			}
		}
	}
}
