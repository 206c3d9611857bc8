/*
 * Tests the cloud uploader and the screens that act on uploaded files, against the disk server.
 * upload waits for the uploader's callback and returns its Result. write makes a file in the app's
 * cache, signIn installs a fresh account, idle pumps the main looper, and call reads the server
 * directly. Most tests sign in, upload one or more files, and then drive a screen built from the
 * intent the previous screen started. They check the outcome either on the screen's own fields or
 * in the server's listings through call. row finds a laid-out list row by the name it shows.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.ui.CloudPreviewActivity;
import com.elnoren.mobile.dalnetia.ui.CloudSearchActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.viewmodel.CloudRecycleBinViewModel;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFolderFragment;
import com.elnoren.mobile.dalnetia.ui.CloudFolderHubFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.util.List;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import study.FollowTest;
import host.ShadowServiceBinding;

/**
 * Uploading to the cloud disk the way the upload list does (CloudUploader against the disk server): a new
 * file is sent and shows in the disk's root listing; the same content uploaded again with the content check
 * is saved from the stored copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    /**
     * Throws checked exceptions, so the tests call it only outside idle's lambdas.
     */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The callback may arrive on another thread, so an AtomicReference carries the Result back. A
     * null config uploads without the content check.
     */
    private static Result<?> upload(File file, CloudUploadConfig config) throws Exception {
        AtomicReference<Result<?>> result = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), config, new UploadCallback() {
            @Override
            public void onResult(Result r) {
                result.set(r);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        // Waits for the callback; if none arrives before the wait ends, the method returns null,
        // which the assertNotNull calls catch.
        FollowTest.await(() -> result.get() != null);
        return result.get();
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Overwrites any file left in the cache under the same name.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadedFileIsListedInTheDiskRootAndItsContentIsReusedOnTheNextUpload() throws Exception {
        String puid = signIn();

        Result<?> first = upload(write("week1.txt", "notes of week one"), null);
        assertNotNull(first);
        assertEquals(1, first.getStatus());
        DalneTiaFile1 sent = (DalneTiaFile1) first.getData();
        assertEquals("week1.txt", sent.getName());
        assertTrue(sent.isIsfile());

        // the same content under another name: found by its content key, saved without sending it again
        Result<?> second = upload(write("copy-of-week1.txt", "notes of week one"), new CloudUploadConfig());
        assertNotNull(second);
        assertEquals(1, second.getStatus());
        // An equal crc shows the second file was saved from the first file's content.
        assertEquals(sent.getCrc(), ((DalneTiaFile1) second.getData()).getCrc());

        // A page of 100 is large enough to hold both files in one response.
        String listing = call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0&page=1&size=100");
        assertTrue(listing, listing.contains("\"week1.txt\""));
        assertTrue(listing, listing.contains("\"copy-of-week1.txt\""));
    }

    private static String signIn() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication()); // the application does this at start
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
        return puid;
    }

    /** Waits for the app's threads, the app's clock running with them (the downloader's posts are timed). */
    private static void idle(java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A file's details page asks where its content is downloaded from: the address hands the content the server keeps. */
    @Test
    public void detailsPageGetsTheFilesDownloadAddress() throws Exception {
        signIn();
        // The uploader's result carries the file, which is passed to the details page as its
        // cloudFile extra.
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("week2.txt", "notes of week two"), null).getData();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", sent);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, open).setup().get();
        // The page fills in the download address asynchronously, so the test waits for it to
        // become non-null.
        idle(() -> details.cloudFile.getDownUrl() != null);
        // Fetching the address must return the uploaded text unchanged.
        assertEquals("notes of week two", call(details.cloudFile.getDownUrl()));
    }

    /** The details page's download button downloads the file: once it is on the phone the button goes. */
    @Test
    @Config(shadows = ShadowServiceBinding.class) // the download service the page binds
    public void detailsPageDownloadButtonDownloadsTheFile() throws Exception {
        signIn();
        // the downloader's provider, which Android creates with the app as the manifest declares it
        Robolectric.setupContentProvider(OkDownloadProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".com.liulishuo.okdownload");
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // the device's storage has room
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("week8.txt", "notes of week eight"), null).getData();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", sent);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, open).setup().get();
        idle(() -> details.cloudFile.getDownUrl() != null);
        // The toolbar's right action is the download button; once the file is saved, the page
        // hides it.
        details.toolbar.getRightAction().performClick();
        idle(() -> details.toolbar.getRightAction().getVisibility() == View.GONE);
        assertEquals(View.GONE, details.toolbar.getRightAction().getVisibility());
    }

    /** Delete puts a file in the recycle bin, out of its folder; Restore in the recycle bin puts it back. */
    @Test
    public void deletedFileIsRestoredFromTheRecycleBin() throws Exception {
        String puid = signIn();
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("week3.txt", "notes of week three"), null).getData();
        // Deletes through the server API directly, and the response must contain "true".
        assertTrue(call("https://disk.campus.example/api/delete?puid=" + puid + "&resids=" + sent.getResid()).contains("true"));
        assertTrue(!call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0").contains("week3.txt"));

        CloudRecycleBinViewModel bin = new CloudRecycleBinViewModel(RuntimeEnvironment.getApplication());
        bin.setMirrorConfig(new MirrorConfig());
        // LiveData needs an observer before it is active; the empty lambdas ignore the values.
        bin.getFileList().observeForever(files -> { });
        // The true argument is passed on the first load of the bin.
        bin.loadFiles(true);
        idle(() -> !bin.getAllFiles().isEmpty());
        assertEquals("week3.txt", bin.getAllFiles().get(0).getName());
        bin.getOperationResponse().observeForever(r -> { });
        // Restores the only file in the bin, week3.txt.
        bin.restoreFile(bin.getAllFiles().get(0));
        idle(() -> bin.getOperationResponse().getValue() != null);
        // The operation's result must be true, and the root listing must show the file again.
        assertTrue(bin.getOperationResponse().getValue().getResult());
        assertTrue(call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0").contains("week3.txt"));
    }

    /** The disk's Search, on the keyboard's search key: the files whose name holds the words, none for other words. */
    @Test
    public void searchListsTheFilesWhoseNameHoldsTheWords() throws Exception {
        signIn();
        upload(write("week4-notes.txt", "notes of week four"), null);
        upload(write("reading-list.txt", "books to read"), null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class)
                .putExtra("comeFrom", 20497).putExtra("mirrorConfig", new MirrorConfig());
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, open).setup().get();
        // The uppercase keyword still finds week4-notes.txt, while reading-list.txt holds no
        // "notes", so exactly one file is listed.
        search.keywordEditText.setText("NOTES");
        // Calls the editor action directly with the search action and no key event, which is what
        // the keyboard's search key sends.
        search.onEditorAction(search.keywordEditText, EditorInfo.IME_ACTION_SEARCH, null);
        idle(() -> !search.hubFragment.cloudFragment.fileList.isEmpty());
        assertEquals(1, search.hubFragment.cloudFragment.fileList.size());
        assertEquals("week4-notes.txt", search.hubFragment.cloudFragment.fileList.get(0).getName());

        search.keywordEditText.setText("zzz");
        search.onEditorAction(search.keywordEditText, EditorInfo.IME_ACTION_SEARCH, null);
        // No name holds "zzz", so the wait is for the list to empty.
        idle(() -> search.hubFragment.cloudFragment.fileList.isEmpty());
        assertTrue(search.hubFragment.cloudFragment.fileList.isEmpty());
    }

    /** The disk's list inside the search screen shows neither its own toolbar nor its own search bar. */
    @Test
    public void searchScreenHidesTheDisksOwnToolbar() throws Exception {
        signIn();
        upload(write("week5-notes.txt", "notes of week five"), null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class)
                .putExtra("comeFrom", 20497).putExtra("mirrorConfig", new MirrorConfig());
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, open).setup().get();
        search.keywordEditText.setText("notes");
        search.onEditorAction(search.keywordEditText, EditorInfo.IME_ACTION_SEARCH, null);
        idle(() -> !search.hubFragment.cloudFragment.fileList.isEmpty());
        // The fragment's toolbar is hidden inside the search screen.
        assertEquals(View.GONE, search.hubFragment.cloudFragment.toolbar.getVisibility());
    }

    /** A document's Download on its details page opens the disk's preview of it; the share button's Copy link copies its link. */
    @Test
    public void documentIsPreviewedAndItsLinkShared() throws Exception {
        signIn();
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("syllabus.pdf", "%PDF-1.4 syllabus"), null).getData();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", sent);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, open).setup().get();
        idle(() -> details.cloudFile.getDownUrl() != null);
        // For this PDF the download button starts the preview activity instead of a download.
        details.findViewById(com.elnoren.mobile.R.id.tv_down).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(CloudPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview address must end with the file's object id.
        assertTrue(details.cloudFile.getPreview(), details.cloudFile.getPreview().endsWith(sent.getObjectId()));

        // The toolbar's second right action is the share button, which opens ForwardActivity.
        details.toolbar.getRightAction2().performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), share.getComponent().getClassName());
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        forward.onCopyLink();
        ClipboardManager clipboard = (ClipboardManager) forward.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link must contain the file's resid after "/file/".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/file/" + sent.getResid()));
        // Copying the link also finishes the share screen.
        assertTrue(forward.isFinishing());
    }

    /** The title's categories (CloudFragment.openCategory, as the panel's item does): EPUB lists the books anywhere on the disk, PDF none. */
    @Test
    public void aCategoryListsTheDisksFilesOfThatKind() throws Exception {
        signIn();
        upload(write("week6.epub", "a book of week six"), null);
        // The png is uploaded so that EPUB has a second kind of file to leave out.
        upload(write("week6.png", "a picture of week six"), null);
        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudFragment disk = host.hubFragment.cloudFragment;
        CloudFragment.openCategory(disk, "EPUB");
        CloudCategoryListActivity books = Robolectric.buildActivity(CloudCategoryListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle(() -> !books.fileList.isEmpty());
        assertEquals(1, books.fileList.size());
        assertEquals("week6.epub", books.fileList.get(0).getName());

        CloudFragment.openCategory(disk, "PDF");
        CloudCategoryListActivity pdfs = Robolectric.buildActivity(CloudCategoryListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // An empty list gives nothing to wait on, so the test waits for the loading view to hide.
        idle(() -> pdfs.loadingView.getVisibility() == View.GONE);
        assertTrue(pdfs.fileList.isEmpty());
    }

    /** A category list's Rename returns OK with its result: no crop in it, the list stays open. */
    @Test
    public void aCategoryListStaysOpenWhenRenameReturns() throws Exception {
        signIn();
        upload(write("week7.epub", "a book of week seven"), null);
        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudFragment.openCategory(host.hubFragment.cloudFragment, "EPUB");
        CloudCategoryListActivity books = Robolectric.buildActivity(CloudCategoryListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle(() -> !books.fileList.isEmpty());
        // Sends a rename result with an empty intent.
        books.onActivityResult(CloudCategoryListActivity.REQUEST_RENAME, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(!books.isFinishing());
        // The intent names no new file, so the row keeps its name.
        assertEquals("week7.epub", books.fileList.get(0).getName());
    }

    /** The disk opened to pick files (a chat's Cloud drive): the file's tick box picks it (OK(1)), and OK hands it back. */
    @Test
    public void fileTickedInTheDisksSelectorIsHandedBack() throws Exception {
        signIn();
        upload(write("week5.txt", "notes of week five"), null);
        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudSelectRules rules = new CloudSelectRules();
        // The pick mode set by setChooseResource(1) is what the test relies on to make the tick
        // box pick the file.
        rules.setChooseResource(1);
        AtomicReference<List<Object>> picked = new AtomicReference<>();
        // Asks the router for the disk service, then observes the picked files with the host as
        // the lifecycle owner.
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity(host, rules).observe(host, picked::set);
        // The selector is started from the application, so its intent is read from the
        // application's shadow.
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CloudFragment disk = Robolectric.buildActivity(CloudFileListActivity.class, select).setup().get().hubFragment.cloudFragment;
        // Waits for more than one row, since the file sits below My collections.
        idle(() -> disk.recyclerView.getChildCount() > 1);
        disk.recyclerView.scrollToPosition(disk.recyclerView.getAdapter().getItemCount() - 1); // My collections, then the file
        idle(() -> row(disk, "week5.txt") != null);
        View row = row(disk, "week5.txt");
        row.findViewById(com.elnoren.mobile.R.id.cb_selector).performClick();
        // contentEquals compares the button's CharSequence text without converting it first.
        idle(() -> "OK(1)".contentEquals(disk.toolbar.getRightAction2().getText()));
        assertEquals("OK(1)", disk.toolbar.getRightAction2().getText().toString());
        disk.toolbar.getRightAction2().performClick();
        // The picked list arrives through the observer registered above.
        idle(() -> picked.get() != null);
        assertEquals("week5.txt", ((DalneTiaFile1) picked.get().get(0)).getName());
    }

    /** A disk file's Move (its row's swipe button, CloudFragment.moveFile): the chooser lists the folders, and a tap on one moves the file there. */
    @Test
    public void movedFileIsListedInTheFolderTapped() throws Exception {
        String puid = signIn();
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("week6.txt", "notes of week six"), null).getData();
        // the folder the disk's New folder makes (its screen stops on a colour the code hides)
        String lab = com.google.gson.JsonParser.parseString(call("https://disk.campus.example/api/newfld?puid=" + puid + "&name=Lab&pntid=0"))
                .getAsJsonObject().getAsJsonObject("data").get("resid").getAsString();
        CloudFileListActivity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudFragment disk = host.hubFragment.cloudFragment;
        // moveFile is called only after the root folder has loaded.
        idle(() -> disk.rootFolder != null);
        disk.moveFile(sent);
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The folder list lives inside the hub fragment placed in the chooser's container.
        CloudFolderFragment folders = ((CloudFolderHubFragment) chooser.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer)).folderFragment;
        idle(() -> folders.adapter != null && folders.adapter.getItemCount() > 1);
        // The root folder comes first and Lab second.
        assertEquals("Root folder", folders.adapter.getItem(0).getName());
        assertEquals("Lab", folders.adapter.getItem(1).getName());
        folders.itemClickListener.onItemClick(null, 0); // the file's own folder: not a place to move it to
        assertTrue(!chooser.isFinishing());
        // Tapping Lab moves the file and finishes the chooser.
        folders.itemClickListener.onItemClick(null, 1);
        idle(chooser::isFinishing);
        assertTrue(chooser.isFinishing());
        // After the move, Lab's listing shows the file and the root's listing no longer does.
        assertTrue(call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=" + lab).contains("\"week6.txt\""));
        assertTrue(!call("https://disk.campus.example/api/getMyDirAndFiles?puid=" + puid + "&fldid=0").contains("\"week6.txt\""));
    }

    /** The upload list hands back a file uploaded into a disk whose list has ten folders: the file is listed after them. */
    @Test
    public void fileUploadedAfterTenFoldersIsListed() throws Exception {
        String puid = signIn();
        // Creates nine folders, Unit1 to Unit9, in the root.
        for (int i = 1; i <= 9; i++) call("https://disk.campus.example/api/newfld?puid=" + puid + "&name=Unit" + i + "&pntid=0");
        CloudFragment disk = Robolectric.buildActivity(CloudFileListActivity.class).setup().get().hubFragment.cloudFragment;
        idle(() -> disk.fileList.size() == 10); // the root folder and the nine folders
        DalneTiaFile1 sent = (DalneTiaFile1) upload(write("week7.txt", "notes of week seven"), null).getData();
        java.util.ArrayList<DalneTiaFile1> uploaded = new java.util.ArrayList<>();
        uploaded.add(sent);
        // Delivers the upload list's result straight to the fragment, with the uploaded file in
        // the "data" extra.
        disk.onActivityResult(20741, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", uploaded));
        // Ten earlier rows plus the new file make 11, and the file sits at index 10, after the
        // folders.
        assertEquals(11, disk.fileList.size());
        assertEquals("week7.txt", disk.fileList.get(10).getName());
    }

    /**
     * Scans only the rows currently attached to the list and returns null when the named row is
     * not laid out yet.
     */
    private static View row(CloudFragment disk, String name) {
        for (int i = 0; i < disk.recyclerView.getChildCount(); i++) {
            TextView title = disk.recyclerView.getChildAt(i).findViewById(com.elnoren.mobile.R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) return disk.recyclerView.getChildAt(i);
        }
        return null;
    }
}
