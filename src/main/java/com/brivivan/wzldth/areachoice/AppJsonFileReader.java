/*
 * Reads a bundled asset into one string and turns it into a list of provinces with their cities.
 * The JSON text from getJson is meant to be passed to setProvinceData. That text must be an array
 * of province objects, each holding a "city" array.
 */
package com.brivivan.wzldth.areachoice;

import android.content.Context;
import android.content.res.AssetManager;

import com.brivivan.wzldth.areachoice.entity.CityModel;
import com.brivivan.wzldth.areachoice.entity.ProvinceModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonFileReader {

    /**
     * 读取json文件
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // The reader is closed once read; any IOException yields whatever text was read so
            // far, possibly an empty string.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without their line breaks, which JSON parsing does not need.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * 填充省份和城市数据
     *
     * @param result json文件读取的结果
     */
    public static List<ProvinceModel> setProvinceData(String result) {
        // Any parse error stops the whole read. Provinces finished before it are kept, and an
        // empty or malformed string gives an empty list.
        List<ProvinceModel> provinceModelList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject provinceJsonObject = jsonArray.getJSONObject(i);
                JSONArray jsonArrayCity = provinceJsonObject.getJSONArray("city");

                List<CityModel> cityModelList = new ArrayList<>();

                int cityLength = jsonArrayCity.length();
                for (int j = 0; j < cityLength; j++) {
                    JSONObject cityJsonObject = jsonArrayCity.getJSONObject(j);
                    // Each city needs an integer "area_id" and a string "area_name"; if either is
                    // missing, parsing stops here.
                    CityModel cityModel = new CityModel(cityJsonObject.getInt("area_id"), cityJsonObject.getString("area_name"));
                    cityModelList.add(cityModel);
                }
                // A province is added only after all of its cities parse, so one bad city drops
                // that province and every one after it.
                ProvinceModel provinceModel = new ProvinceModel(provinceJsonObject.getInt("area_id"), provinceJsonObject.getString("area_name"), cityModelList);
                provinceModelList.add(provinceModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return provinceModelList;

    }

}
