/* Stand-in for the Bmob SDK's BmobFile (see cn.bmob.v3.StandInServer): a file kept at a URL. */
package cn.bmob.v3.datatype;

import java.io.Serializable;

public class BmobFile implements Serializable {
    private final String url;

    public BmobFile(String url) {
        this.url = url;
    }

    public String getFileUrl() {
        return url;
    }
}
