// Stand-in for Google Play services' Tasks (see Task.java): completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception error;

        Done(T result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            // This stub calls the listener at once on the calling thread, while Play services
            // posts it to the main thread.
            if (error == null) listener.onSuccess(result);
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (error != null) listener.onFailure(error);
            return this;
        }
    }
}
