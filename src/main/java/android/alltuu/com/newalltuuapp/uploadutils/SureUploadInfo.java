/*
 * Gson maps the JSON fields "deleted", "id" and "pgId" onto these public int fields.
 */
package android.alltuu.com.newalltuuapp.uploadutils;

import com.google.gson.annotations.SerializedName;

public class SureUploadInfo {
    @SerializedName("deleted")
    public int deleted;

    @SerializedName("id")
    public int id;

    @SerializedName("pgId")
    public int pgId;

}
