/*
 * Contract for asynchronously loading one page's result, and for teardown.
 */
package pagerender;

import androidx.lifecycle.LiveData;

import reader.core.Result2;
import reader.model.PageInfo2;

public interface PageLoader3 {

    LiveData<Result2<PageInfo2>> load(PageInfo2 pageInfo);

    void destroy();

}
