/*
 * Serves read-only data dictionary lookups over HTTP under /dictionary, handing every request
 * straight to the static ConstValueRepo calls and returning their results unchanged. The
 * framework's @WrapUpResponseBody wraps each return value into the response body, so the methods
 * themselves hold no state and do no conversion.
 */
package com.drarovia.training.controller;

import com.alibaba.fastjson2.JSONObject;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.framework.common.OptionItem;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Tag(name = "数据字典接口", description = "获取系统中的所有数据字典项")
@Controller
@RequestMapping(value = "/dictionary")
public class DictionaryController extends BaseController {

    /**
     * The catalog path segment is passed through as given, so whatever ConstValueRepo returns for
     * an unknown catalog is what the caller receives.
     */
    @Operation(summary = "查询数据字典条目", description = "查询数据字典条目，catalog为数据字典类别")
    @GetMapping(value = "/{catalog}")
    @Parameter(name = "catalog", description = "数据字典类别", required = true)
    @WrapUpResponseBody
    public List<OptionItem> listDictionary(@PathVariable("catalog") String catalog) {
        return ConstValueRepo.fetchDictionary(catalog);
    }

    /**
     * Takes no parameters and returns the whole dictionary as one JSON object for clients to
     * cache.
     */
    @Operation(summary = "查询所有字典明细", description = "查询所有字典条目用于缓存")
    @GetMapping(value = "/cacheAllDictionary")
    @WrapUpResponseBody
    public JSONObject cacheAllDictionary() {
        return ConstValueRepo.cacheDictionary();
    }

    /**
     * Same catalog lookup as listDictionary but shaped as a string-to-string map, which suits
     * code-to-label translation on the client.
     */
    @Operation(summary = "查询数据字典Map", description = "查询数据字典Map，catalog为数据字典类别")
    @GetMapping(value = "/map/{catalog}")
    @Parameter(name = "catalog", description = "数据字典类别", required = true)
    @WrapUpResponseBody
    public Map<String, String> getDictionaryMap
            (@PathVariable("catalog") String catalog) {
        // The result comes from ConstValueRepo exactly as returned, with no copying or filtering
        // here.
        return ConstValueRepo.fetchDictionaryMap(catalog);
    }

}
