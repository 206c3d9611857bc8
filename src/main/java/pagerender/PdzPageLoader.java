// Stand-in for the PDG page decoder (the loader that draws the pages of PDG books, certificate books and PDG
// folders through the vendor's native PDG parser; native code that can't be had here, see PdgParserEx). It
// decodes no page: each page, local or downloaded, loads as a failure.
package pagerender;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import reader.core.Result2;
import reader.model.PageInfo2;
import reader.model.ReaderContext;

public class PdzPageLoader extends PageLoader {

    public PdzPageLoader(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public LiveData<Result2<PageInfo2>> loadLocal(PageInfo2 pageInfo) {
        MutableLiveData<Result2<PageInfo2>> result = new MutableLiveData<>();
        result.setValue(Result2.ofFailure(pageInfo));
        return result;
    }
}
