/*
 * Retrofit interface that posts a list of multipart parts to fileUploadNew.php and parses the
 * reply as ResponseMessage.
 */
package com.rennetix.supercon;

import com.rennetix.supercon.APIs.ResponseMessage;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIService {
    @Multipart
    @POST("fileUploadNew.php/")
    Call<ResponseMessage> uploadImages(@Part List<MultipartBody.Part> parts);
}
