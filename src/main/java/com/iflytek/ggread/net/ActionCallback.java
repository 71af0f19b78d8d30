package com.iflytek.ggread.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * network callback
 */
public abstract class ActionCallback<T> {

    /**
     * get the type argument {@code T} of the concrete subclass
     */
    public final Type getType() {
        // Walks up to the first class that extends a parameterized type, so an anonymous
        // subclass of a callback such as GuguChapterCallBack (which extends
        // ActionCallback<Chapter>) also resolves; the type argument must be concrete there.
        Class<?> clazz = getClass();
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * check whether the object type is a parameterized type such as java.util.List
     */
    public final boolean isListType() {
        // True for generic types like List<Book>; false for a plain class such as Book.
        return getType() instanceof ParameterizedType;
    }

    /**
     * this method will be invoked in current thread before all others
     */
    public void onStart() {
    }

    /**
     * callback extra method to get raw response
     */
    public void onRawResponse(String rawData) {
    }

    /**
     * the call was failure callback
     *
     * @param exception {@code GuGuException}
     */
    public abstract void onFailure(GuGuException exception);

    /**
     * when the call has been succeed, the method will be invoked. <br>
     * if you set a parser, then your {@code T} <br>
     * must match your code
     *
     * @param responseObj
     */
    public abstract void onResponse(T responseObj);

    /**
     * after all methods you define completed, this method will be invoked
     */
    public void onFinish() {
    }
}
