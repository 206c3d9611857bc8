package preview;

import android.net.Uri;

import com.elnoren.gallery.album.bean.Album;

import java.util.List;

/**
 * What the album preview hands back: the selected items, whether originals were chosen, and the
 * photos taken while previewing.
 */
public class PreviewResult {
    public List<Uri> uris;
    public boolean chooseOriginal;
    public List<Album> capturedAlbums;

    public List<Uri> getUris() {
        return uris;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

    public boolean isChooseOriginal() {
        return chooseOriginal;
    }

    public void setChooseOriginal(boolean chooseOriginal) {
        this.chooseOriginal = chooseOriginal;
    }

    public List<Album> getCapturedAlbums() {
        return capturedAlbums;
    }

    public void setCapturedAlbums(List<Album> capturedAlbums) {
        this.capturedAlbums = capturedAlbums;
    }
}
