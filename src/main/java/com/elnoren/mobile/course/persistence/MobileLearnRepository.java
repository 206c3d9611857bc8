/*
 * Builds one-off course API requests whose responses become Result objects through the
 * repository's shared CourseResponseParser. Each method makes a new HttpClientBuilder and installs
 * a converter that reads the response body as a string and hands it to one parser method. It then
 * issues a GET through fetchResultStatus or a form POST through postActiveUrlData. The methods
 * differ only in the parser method, the base URL and how the request URL is formed, and each
 * returns the request's LiveData unchanged.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import api.service.CourseUrlsKt;
import api.service.CourseApi;

/**
 * Repository for course activity requests; responses are parsed by {@link CourseResponseParser}.
 */
public class MobileLearnRepository {
    public static MobileLearnRepository instance;

    /**
     * One parser instance is reused by every request method below.
     */
    public final CourseResponseParser parser = new CourseResponseParser();

    /**
     * Static accessor for the parser of a given instance; it returns the same object as its public
     * field.
     */
    public static CourseResponseParser getParser(MobileLearnRepository repository) {
        return repository.parser;
    }

    /**
     * Creates the shared instance on first call, checking again inside the class lock before
     * creating it.
     */
    public static MobileLearnRepository getInstance() {
        if (instance == null) {
            synchronized (MobileLearnRepository.class) {
                if (instance == null) {
                    instance = new MobileLearnRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Result>> fetchUrl(String apiUrl) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                // An OkHttp body can be read as a string only once, so it is read here and passed
                // on whole.
                return parser.parseMissionTask(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .fetchResultStatus(apiUrl);
    }

    public LiveData<Resource2<Result>> fetchStudentInfo(final int type, final String stuId) {
        String url;
        // Type 1 picks the group-answer widget URL and any other type picks the attend URL. The
        // same type value is also passed on to parseMissionResult.
        if (type == 1) {
            url = app.api2.ApiUrls.groupAnswerWidgetUrl(stuId);
        } else {
            url = app.api2.ApiUrls.attendUrl(stuId);
        }
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseMissionResult(type, value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> fetchKnowledge(String knowledgeId, String courseId) {
        // The request URL is built from the knowledge and course ids. The request goes to the
        // MOOC1 API base URL rather than the fixed mobile-learn host.
        String url = CourseUrlsKt.knowledgeUrl(knowledgeId, courseId);
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseTData(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }


    /**
     * Same GET as fetchUrl on the fixed host, except that the reply goes to parseMissionStatus
     * instead of parseMissionTask.
     */
    public LiveData<Resource2<Result>> fetchApi(String apiUrl) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseMissionStatus(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .fetchResultStatus(apiUrl);
    }

    /**
     * postFormWithHost sends to the fixed host and parses with parseGroupActive; this form post
     * instead uses the MOOC1 API base URL and parseSaveResult.
     */
    public LiveData<Resource2<Result>> postForm(String apiUrl, HashMap<String, Object> map) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseSaveResult(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map);
    }

    public LiveData<Resource2<Result>> postFormWithHost(String apiUrl, HashMap<String, Object> map) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseGroupActive(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map);
    }

    /**
     * Same fixed-host form post as postFormWithHost and postBody; only the parser method differs,
     * here parseSimpleData.
     */
    public LiveData<Resource2<Result>> postQuery(String apiUrl, HashMap<String, Object> map) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseSimpleData(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map);
    }

    /**
     * Sends the map through the same postActiveUrlData call as the other form posts, and the reply
     * goes to parseStatusMessage.
     */
    public LiveData<Resource2<Result>> postBody(String apiUrl, HashMap<String, Object> map) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                return parser.parseStatusMessage(value.string());
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map);
    }



}
