/*
 * Declares HTTP endpoints as interface methods whose runtime annotations carry the request: @GET
 * or @POST holds the URL, and each parameter is marked either as a query map or as a value to
 * substitute into the URL. Each method also takes a ResultInterface and returns a Rest. The nested
 * annotations define that vocabulary, and RUNTIME retention keeps them readable by reflection.
 * Which of them are honoured depends on the code that reads them.
 */
package com.velnovo.bazili.lib.oracle.interfaces;

import com.velnovo.bazili.lib.oracle.Rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

public interface ApiAttributes
{
    public static final int TIMEOUT = 10000;
    public static final int RETRIES = 0;
    public static final boolean CERTIFY = false;

    /**
     * Annotation values must be compile-time constants, and ROUTE + "..." qualifies because ROUTE
     * is a static final String literal.
     */
    public static final String ROUTE = "https://";

    @POST(ROUTE + "api.cedarmaps.com/v1/token")
    public Rest getAccessToken(ResultInterface resultClass, @QUERYMAP HashMap<String, String> map);

    @GET(ROUTE + "api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    public Rest searchCedar(ResultInterface resultClass, @REPLACE String keyword, @REPLACE String token);

    @GET(ROUTE + "api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    public Rest reverseCedar(ResultInterface resultClass, @REPLACE String latitude, @REPLACE String longitude, @REPLACE String token);


    @GET("https://maps.googleapis.com/maps/api/distancematrix/json")
    public Rest calculate(ResultInterface resultClass, @QUERYMAP HashMap<String, String> map);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    public Rest reverse(ResultInterface resultClass, @QUERYMAP HashMap<String, String> map);

    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    public Rest search(ResultInterface resultClass, @QUERYMAP HashMap<String, String> map);



    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface GET
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface POST
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PUT
    {
        String value();
    }


    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE
    {
        String value();
    }


    /**
     * QUERY takes a name in its value, while QUERYMAP has no elements because the map's keys
     * supply the names.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERY
    {
        String value();
    }


    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERYMAP
    {
    }



    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MULTIPART
    {

    }


    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FORM
    {
    }



    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface REPLACE
    {
    }



    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSONHEADER
    {
    }



    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSON
    {
    }



    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface STRING
    {
    }

}
