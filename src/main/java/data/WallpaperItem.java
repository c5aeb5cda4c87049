/*
 * Plain holder for one catalog category, filled field by field in ActivityMain.
 */
package data;

import java.util.List;

public class WallpaperItem {

    public String title;
    public String quote;
    public String fileKey;
    public List<String> wallpaperKeys;
}
