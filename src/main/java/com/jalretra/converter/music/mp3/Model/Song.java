/*
 * Mutable, serializable holder for one song: its id, title, duration, link, size and artist, plus
 * the progress, status, speed, size and time labels used while it downloads. All fields are public
 * and also exposed through getters and setters, so both routes read and write the same state.
 * Util.getAllSongList builds one for each media-store row: the row id goes into id, the display
 * name into title, and the file path into downloadLink.
 */
package com.jalretra.converter.music.mp3.Model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * changing fields breaks reading instances serialized earlier.
 */
@SuppressWarnings("serial")
public class Song implements Serializable {

        public boolean downloaded;
        public String speedLabel;
        public String sizeLabel;
        public String timeLabel;
        public String rawId;
        public int progress;
        public long db_id;
        public int status;
        public String date;
        public String id;
        public String downloadLink;
        public String title;
        /**
         * Filled by Util.getAllSongList from the media store SIZE column, parsed from its string
         * form.
         */
        public double size;
        /**
         * Kept as text; getAllSongList stores the raw DURATION column value, which is
         * milliseconds.
         */
        public String duration;
        public String artistName;

        /**
         * Leaves every field at its default: null strings, zero numbers and downloaded false.
         */
        public Song() {

        }

        public Song(String id, String title, String duration, String downloadLink) {
            this.duration = duration;
            this.id = id;
            this.downloadLink = downloadLink;
            this.title = title;
        }

        /**
         * Same as the four-argument constructor, but also stores rawId.
         */
        public Song(String id, String title, String duration, String downloadLink, String rawId) {
            this.duration = duration;
            this.id = id;
            this.downloadLink = downloadLink;
            this.title = title;
            this.rawId = rawId;
        }

        public String getId() {
            return id;
        }

        public String getRawId() {
            return rawId;
        }

        public void setRawId(String raw_id) {
            this.rawId = raw_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public String getDuration() {
            return duration;
        }

        public long getDbId() {
            return db_id;
    }

        public double getSize() {
            return size;
    }

        public int getStatus() {
            return status;
    }

        public String getDate() {
            return date;
    }

        public int getProgress() {
            return progress;
    }

        public String getSpeedLabel() {
            return speedLabel;
    }

        public String getSizeLabel() {
            return sizeLabel;
    }

        public String getTimeLabel() {
            return timeLabel;
    }

        /**
         * Despite the parameter name, this sets db_id and leaves the string id untouched.
         */
        public void setDbId(long id) {
            this.db_id = id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDownloadLink(String downloadLink) {
            this.downloadLink = downloadLink;
        }

        public void setSize(double size) {
            this.size = size;
    }

        public void setStatus(int status) {
            this.status = status;
    }

        public void setDate(String date) {
            this.date = date;
    }

        public void setDuration(String duration) {
            this.duration = duration;
    }

        public void setProgress(int progress) {
            this.progress = progress;
    }

        public void setSpeedLabel(String speedLabel) {
            this.speedLabel = speedLabel;
    }

        public void setSizeLabel(String sizeLabel) {
            this.sizeLabel = sizeLabel;
    }

        public void setTimeLabel(String timeLabel) {
            this.timeLabel = timeLabel;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }
}
