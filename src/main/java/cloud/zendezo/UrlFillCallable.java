/*
 * Runs on the background queue to copy fresh download URLs from an API response into the matching
 * download records, then stores them through the repository.
 */
package cloud.zendezo;

import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;

import app.solvitor.CloudDownloadRepository;
import app.net2.Resource2;
import asynctask.BackgroundCallable;

import java.util.List;
import java.util.Objects;

public class UrlFillCallable implements BackgroundCallable<List<DownCloudData>> {
    public final ObjectListObserver parent;
    public final Resource2 apiResponse;

    public UrlFillCallable(final ObjectListObserver parent, final Resource2 apiResponse) {
        this.parent = parent;
        this.apiResponse = apiResponse;
    }

    @Override
    public List<DownCloudData> doInBackground() throws Throwable {
        List<CloudObject> objectList = (List<CloudObject>) ((TData) apiResponse.data).getData();
        // Each record is compared with every returned object by object id. A record with no match
        // keeps its old URL, and with duplicate ids the last match wins. Records are changed in
        // place in the shared list.
        for (DownCloudData temp : ((List<DownCloudData>) (parent.list))) {
            for (CloudObject object : objectList) {
                if (Objects.equals(temp.getObjectId(), object.getObjectid())) {
                    temp.setRemoteUrl(object.getDownload());
                }
            }
        }

        return CloudDownloadRepository.getInstance(parent.context)
                .updateRemoteUrls(parent.objectIdList, parent.list);
    }

}
