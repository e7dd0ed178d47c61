package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * One page of the remote camera's photos (srresult of photos/{userId}/{vin}).
 */
public class TakePhotoDomain {

    private List<ListBean> photos;

    public List<ListBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<ListBean> photos) {
        this.photos = photos;
    }

    public static class ListBean {
        private int id;
        private String url;
        /** Taken at, epoch milliseconds as text. */
        private String dateTime;
        /** Client side only: picked in the select mode. */
        private boolean select;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
