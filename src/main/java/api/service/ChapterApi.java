package api.service;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import ey.c;
import ey.e_2;
import ey.o_2;

import app.net2.Resource2;

public interface ChapterApi {

    String baseUrl = "https://study-api.example/";

    /**
     * The Java parameters cpi and clazzId are sent as the form fields courseId and classId.
     */
    @e_2
    @o_2("apis/active/chapter/newChapterActive")
    LiveData<Resource2<Result>> postNewChapterActive(@c("courseId") String cpi, @c("classId") String clazzId,
                                                     @c("chapterData") String chapterData);
}
