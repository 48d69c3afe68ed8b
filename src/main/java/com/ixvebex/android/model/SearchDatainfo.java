package com.ixvebex.android.model;

/**
 * 活动搜索结果信息
 */
public class SearchDatainfo {

    public static class SearchAct {

        private String id;          // 活动ID
        private String coverUrl;    // 封面
        private String adate;       // 日期
        private String title;       // 标题
        private String city;        // 城市
        private boolean np;         // 是否需要密码

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getAdate() {
            return adate;
        }

        public void setAdate(String adate) {
            this.adate = adate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public boolean getNp() {
            return np;
        }

        public void setNp(boolean np) {
            this.np = np;
        }
    }
}
