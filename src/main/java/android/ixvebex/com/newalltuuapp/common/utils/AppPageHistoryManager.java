/*
 * Keeps a process-wide last-in, first-out stack of visited pages, each stored with a timestamp
 * string. Push a record on each visit and pop to get the most recent one. Popping an empty stack
 * returns null instead of throwing EmptyStackException.
 */
package android.ixvebex.com.newalltuuapp.common.utils;

import java.util.Stack;

public class AppPageHistoryManager {

    //记录用户一个APP内的浏览页面。
    private static Stack<AppPageHistoryRecord> appPageHistoryRecords = new Stack<>();

    public static void pushAppPageHistoryRecord(String s,String time) {
        appPageHistoryRecords.push(new AppPageHistoryRecord(s, time));
    }

    public static AppPageHistoryRecord popAppPageHistoryRecord() {
        if (appPageHistoryRecords.empty()) return null;
        else return appPageHistoryRecords.pop();
    }


    public static class AppPageHistoryRecord {
        private String history;
        private String timestampMillis;

        public String getHistory() {
            return history;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public String getTimestampMillis() {
            return timestampMillis;
        }

        public void setTimestampMillis(String timestampMillis) {
            this.timestampMillis = timestampMillis;
        }

        /**
         * Package-private, so code outside this package creates records only through
         * pushAppPageHistoryRecord.
         */
        AppPageHistoryRecord(String s,String time) {
            this.history = s;
            this.timestampMillis = time;
        }
    }
}
