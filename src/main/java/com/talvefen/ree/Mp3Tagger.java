/*
 * Writes ID3 tags into an existing MP3 file for a track. The constructor stores the track, the
 * file and two flags, and fails at once if the file is missing. setAlbum then renames the file to
 * a temporary name and reads it from there. It drops any ID3v1 tag, sets an ID3v2 title and artist
 * (or clears them), optionally embeds a cover image downloaded from the track's thumbnail URL, and
 * saves the result under the original path. decompose strips accents from the text before it is
 * written.
 */
package com.talvefen.ree;

import android.content.Context;
import android.graphics.Bitmap;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

public class Mp3Tagger {
    private Track t;
    private File file;
    private Context context;
    private boolean thumb;
    private boolean tag;

    /**
     * The file must exist when the tagger is built; otherwise the constructor throws with a
     * message read from a string resource.
     */
    public Mp3Tagger(Track t, File f, Context c, boolean thumb, boolean tag) throws Exception{
        this.t = t;
        this.file = f;
        this.context = c;
        this.thumb = thumb;
        this.tag = tag;

        if(!this.file.exists()){
            throw new Exception(EncryptedStrings.get(c, R.string.SoloRicklefsPerpetuatedSarong));
        }

    }

    public void setAlbum(){

        File parentDir = new File(file.getParent());
        // The temporary file sits in the same directory, named with a resource prefix followed by
        // the original name. This frees the original path for song.save to write to.
        File temp = new File(parentDir.getAbsolutePath() + EncryptedStrings.get(context, R.string.DialectCodesBugisEvolutionarily) + file.getName());

        try {

            // If the rename fails, nothing else happens: no tag is written and no exception is
            // raised.
            if(file.exists() && file.renameTo(temp)) {

                Mp3File song = new Mp3File(temp);

                //remove older tag
                if(song.hasId3v1Tag()){
                    // Removing ID3v1 leaves the ID3v2 tag as the only place where title and artist
                    // are stored.
                    song.removeId3v1Tag();
                }


                ID3v2 id3v2Tag;

                if(song.hasId3v2Tag()){
                    //parsing
                    id3v2Tag = song.getId3v2Tag();
                }
                else{
                    //creating new one
                    id3v2Tag = new ID3v24Tag();
                    // A new tag is attached when none exists, so the setters below write into the
                    // tag that gets saved.
                    song.setId3v2Tag(id3v2Tag);

                }

                if(tag) {

                    // The title is split into artist and title only when the separator occurs
                    // exactly once. For example, "A<sep>B" gives artist A and title B. Zero or two
                    // or more occurrences keep the whole title and clear the artist.
                    if (StringUtils.countMatches(t.title, EncryptedStrings.get(context, R.string.BuiltAlleviateHierarchy)) == 1) {
                        // split takes a regex, so a separator holding regex metacharacters would
                        // split differently from countMatches. The limit -1 keeps an empty title
                        // after a separator at the very end.
                        String[] infos = t.title.split(EncryptedStrings.get(context, R.string.BuiltAlleviateHierarchy), -1);
                        String trackTitle = infos[1], trackArtist = infos[0];


                        id3v2Tag.setTitle(Mp3Tagger.decompose(trackTitle));
                        id3v2Tag.setArtist(Mp3Tagger.decompose(trackArtist));

                    } else {
                        id3v2Tag.setTitle(Mp3Tagger.decompose(t.title));
                        id3v2Tag.setArtist(EncryptedStrings.getEmpty());

                    }
                }
                else{
                    // When tagging is off, any existing title and artist in the file are
                    // overwritten with empty values.
                    id3v2Tag.setTitle(EncryptedStrings.getEmpty());
                    id3v2Tag.setArtist(EncryptedStrings.getEmpty());

                }

                if(thumb){
                    try{
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Picasso picasso = PicassoHolder.getPicassoInstance(context);

                        // Picasso's get() loads the image on the calling thread. A failure here is
                        // caught on its own, so the tags are still saved, just without an image.
                        Bitmap bitmap = picasso.load(t.thumbnailURL).get();
                        // PNG is lossless, so Bitmap.compress ignores the quality value 80.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);

                        id3v2Tag.setAlbumImage(stream.toByteArray(), EncryptedStrings.get(context, R.string.ReturnedNamedCash));

                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                // The file is read from the temporary copy and saved to the original path. The
                // temporary copy is deleted only after save returns.
                song.save(file.getAbsolutePath());
                temp.delete();

            }

        }
        catch(Exception ex){
            // On any failure, the temporary copy is renamed back so the original file is restored.
            if(temp.exists()){
                temp.renameTo(file);
            }
            ex.printStackTrace();
        }


    }

    /**
     * NFD splits an accented letter into its base letter and a combining mark, and the regex then
     * removes the marks. For example, "é" becomes "e".
     */
    public static String decompose(String title){
        return Normalizer.normalize(title, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
