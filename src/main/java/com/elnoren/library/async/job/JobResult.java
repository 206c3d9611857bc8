/*
 * Holds the outcome of one background run as a value or an error tagged by status, so one LiveData
 * can carry both cases.
 */
package com.elnoren.library.async.job;

public class JobResult<T> {
        /**
         * A failure leaves value null and a success leaves error null; a success whose value is
         * null still has status 1.
         */
        static final int STATUS_FAILURE = 0;
        static final int STATUS_SUCCESS = 1;
        public int status;
        public T value;
        public Throwable error;

        public static <T> JobResult<T> failure(Throwable error) {
            JobResult<T> result = new JobResult<>();
            result.status = STATUS_FAILURE;
            result.error = error;
            return result;
        }

        public static <T> JobResult<T> success(T value) {
            JobResult<T> result = new JobResult<>();
            result.status = STATUS_SUCCESS;
            result.value = value;
            return result;
        }
    }
