package com.iflytek.util.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * json工具类。 提供json、bean、list、map之间基于gson的相互转换方法
 */
public class JsonUtil {
	/**
	 * The shared Gson instance; the format-taking overloads build their own local instance and
	 * leave this field with its default date handling.
	 */
	private static Gson gson = null;
	static {
		if (gson == null) {
			gson = new Gson();
		}
	}
	private JsonUtil(){}
	
    /**
     * 解析Json某一个值
     * @param jsonstr
     * @param jsonvalue
     * @return
     */
    public static Object getJsonValue(String jsonstr, String jsonvalue){
        // Any parse failure yields null here, so a missing key and malformed input look the same
        // to the caller.
        Map<?, ?> valueMap = jsonToMap(jsonstr);
        if (valueMap != null && valueMap.size() > 0)
        return valueMap.get(jsonvalue);
        else
        return null;
    }

	/**
	 * 转成bean
	 * 
	 * @param json
	 * @param cl
	 * @return
	 */
	public static Object jsonToBean(String json, Class<?> cl) {
		Object obj = null;
		if (gson != null) {
			try {
				// A syntax error is printed and swallowed, so the caller gets null rather than an
				// exception.
				obj = gson.fromJson(json, cl);
			} catch (JsonSyntaxException e) {
				// 解析异常
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * 转成bean，日期按指定格式解析
	 * @param <T>
	 * @param json
	 * @param cl
	 * @param format 格式
	 * @return
	 */
	 public static <T> T jsonToBean(String json, Class<T> cl, final String format) {
	        // Uses a local instance, so other calls keep the shared field's default date handling.
	        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

	            @Override
	            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
	                // Built per call because SimpleDateFormat is not thread-safe; an unparseable
	                // date becomes null instead of failing the whole bean.
	                SimpleDateFormat sdf = new SimpleDateFormat(format);
	                Date date = null;
	                String dateStr = json.getAsString();
	                try {
	                    date = sdf.parse(dateStr);
	                } catch (ParseException e) {
	                    e.printStackTrace();
	                }
	                return date;
	            }
	        }).setDateFormat(format).create();
	        Object obj = null;
	        if (gson != null) {
	            try {
	                obj = gson.fromJson(json, cl);
	            } catch (JsonSyntaxException e) {
	                // 解析异常
	            }
	        }
	        // Unchecked cast; it holds because fromJson was given the same class.
	        return (T) obj;
	    }

	/**
	 * 转成bean
	 * 
	 * @param json
	 * @param type
	 * @return
	 */
	public static Object jsonToBean(String json, Type type) {
		Object obj = null;
		if (gson != null) {
			try {
				obj = gson.fromJson(json, type);
			} catch (JsonSyntaxException e) {
				// 解析异常
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * 转成bean
	 * 
	 * @param json
	 * @param type
	 * @param format
	 * @return
	 */
	public static Object jsonToBean(String json, Type type, final String format) {
	        // Like the Class overload, this uses a local instance and leaves the static Gson as is.
	        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

	            @Override
	            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		                SimpleDateFormat sdf = new SimpleDateFormat(format);
		                Date date = null;
		                String dateStr = json.getAsString();
		                try {
		                    date = sdf.parse(dateStr);
		                } catch (ParseException e) {
		                    e.printStackTrace();
		                }
		                return date;
		            }
		        }).setDateFormat(format).create();
	        Object obj = null;
	        if (gson != null) {
	            try {
	                obj = gson.fromJson(json, type);
	            } catch (JsonSyntaxException e) {
	                // 解析异常
	            }
	        }
	        return obj;
	}
	
	 /**
     * 转成bean
     * 
     * @param json
     * @param type
     * @param format
     * @param locale
     * @return
     */
    public static Object jsonToBean(String json, Type type, final String format, final Locale locale) {
            // The locale matters for month or weekday names in the pattern; this also uses a local
            // Gson.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
                        Date date = null;
                        String dateStr = json.getAsString();
                        try {
                            date = sdf.parse(dateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return date;
                    }
                }).setDateFormat(format).create();
            Object obj = null;
            if (gson != null) {
                try {
                    obj = gson.fromJson(json, type);
                } catch (JsonSyntaxException e) {
                    // 解析异常
                }
            }
            return obj;
    }
	
	/**
	 * 转成list
	 * 
	 * @param json
	 * @return
	 */
	public static List<?> jsonToList(String json) {
		List<?> objList = null;
		if (gson != null) {
			// Without a concrete element type Gson builds plain lists of maps, strings, doubles
			// and booleans, so JSON integers come back as Double.
			Type type = new TypeToken<List<?>>() {
			}.getType();
			try {
				objList = gson.fromJson(json, type);
			} catch (JsonSyntaxException e) {
				// 解析异常
			}
		}
		return objList;
	}
	
	/**
	 * 转成list
	 * 
	 * @param json
	 * @param format
	 * @return
	 */
	public static List<?> jsonToList(String json, final String format) {
	        // Only a serializer is registered here, so it has no effect on the parse below; dates
	        // in the list stay plain strings.
	        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonSerializer<Date>() {

				@Override
				public JsonElement serialize(Date src, Type typeOfSrc,
						JsonSerializationContext context) {
					SimpleDateFormat sdf = new SimpleDateFormat(format);
					return new JsonPrimitive(sdf.format(src));
				}
			}).setDateFormat(format).create();

        List<?> objList = null;
		Type type = new TypeToken<List<?>>() {
		}.getType();
		try {
			objList = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return objList;
	}
	
	/**
	 * 转成map
	 * 
	 * @param json
	 * @return
	 */
	public static Map<?, ?> jsonToMap(String json) {
		Map<?, ?> objMap = null;
		if (gson != null) {
			// Keys and values come back as Gson's default types, with numbers as Double; an empty
			// or null input gives null.
			Type type = new TypeToken<Map<?, ?>>() {
			}.getType();
			try {
				objMap = gson.fromJson(json, type);
			} catch (JsonSyntaxException e) {
				// 解析异常
				e.printStackTrace();
			}
		}
		return objMap;
	}

	/**
	 * 转成json
	 * 
	 * @param object
	 * @return
	 */
	public static String objectToJson(Object object) {
		String gsonString = null;
		if (gson != null) {
			// Serializes dates with the shared instance's default format.
			gsonString = gson.toJson(object);
		}
		return gsonString;
	}
}
