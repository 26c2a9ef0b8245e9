/*
 * Wraps a service response as a status code, an optional message and a typed payload, and
 * isSuccess tells whether the code matches SUCCESS. The nested helper builds ParameterizedType
 * objects at runtime, so a generic wrapper such as BaseBean of ArrayList of AmountBean can be
 * described as a single Type for code that needs full generic information, such as a Gson
 * deserializer. getListType nests getType inside getBaseType, and getNormal and getString are
 * fixed shortcuts over getBaseType.
 */
package com.lansanix.hqpayrn.common.bean;

import com.google.gson.JsonObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 结果封装类
 */
public final class BaseBean<T> {
    public static final BaseBeanHelper Companion = new BaseBeanHelper(null);
    public static final String SUCCESS_CODE = "SUCCESS";

    private final T content;
    private final String return_code;
    private final String return_msg;

    public BaseBean(String return_code, String return_msg, T t) {
        Intrinsics.checkNotNullParameter(return_code, "return_code");
        this.return_code = return_code;
        this.return_msg = return_msg;
        this.content = t;
    }

    public final T getContent() {
        return this.content;
    }

    public final String getErrorMsg() {
        return this.return_msg;
    }

    public final String getReturn_code() {
        return this.return_code;
    }

    public final String getReturn_msg() {
        return this.return_msg;
    }

    public final boolean isSuccess() {
        // Compares against the same literal as SUCCESS_CODE; the match is case-sensitive, so a
        // code of success in lower case is not a success.
        return Intrinsics.areEqual("SUCCESS", this.return_code);
    }

    @Override
    public String toString() {
        return "BaseBean(return_code='" + this.return_code + "', return_msg=" + this.return_msg + ", content=" + this.content + ')';
    }

    public static final class BaseBeanHelper {
        private BaseBeanHelper() {}

        public BaseBeanHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Example: getBaseType(String.class) yields a type whose raw type is BaseBean and whose
         * single type argument is String.
         */
        public final ParameterizedType getBaseType(Type... subType) {
            Intrinsics.checkNotNullParameter(subType, "subType");
            return getType(BaseBean.class, (Type[]) Arrays.copyOf(subType, subType.length));
        }

        public final Type getListType(Type... types) {
            Intrinsics.checkNotNullParameter(types, "types");
            return getBaseType(getType(ArrayList.class, (Type[]) Arrays.copyOf(types, types.length)));
        }

        public final ParameterizedType getNormal() {
            return getBaseType(JsonObject.class);
        }

        public final ParameterizedType getString() {
            return BaseBean.Companion.getBaseType(String.class);
        }

        /**
         * Each getActualTypeArguments call returns a fresh copy of the arguments, so a caller
         * changing the returned array does not alter this type; the owner type is null, which
         * describes a top-level generic class.
         */
        public final ParameterizedType getType(final Type type, final Type... subType) {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(subType, "subType");
            return new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return (Type[]) Arrays.copyOf(subType, subType.length);
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }

                @Override
                public Type getRawType() {
                    return type;
                }
            };
        }
    }
}
