/*
 * Wires fastjson and the WrapUpResponseBody handling into Spring MVC. setApplicationContext has to
 * run once the RequestMappingHandlerAdapter and handlerExceptionResolver beans exist. It adds the
 * converter at the front of the converter list and places one shared return value handler ahead of
 * the existing handlers, both for controller methods and for exception handler methods. That
 * handler chooses the output by the annotation's contentType and writes straight to the servlet
 * response. Its MAP_DICT case calls mapDictionary, which adds translated names for annotated codes
 * through DictionaryCache and ConstValueRepo.
 */
package com.drarovia.training.framework.controller;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.support.config.FastJsonConfig;
import com.alibaba.fastjson2.support.spring6.http.converter.FastJsonHttpMessageConverter;
import com.drarovia.training.dictionary.ConstValueRepo;
import com.drarovia.training.dictionary.DictionaryCache;
import com.drarovia.training.dictionary.DictionaryMap;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.framework.common.ToResponseData;
import com.drarovia.training.module.UserInfo;

import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.springframework.context.ApplicationContext;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.handler.HandlerExceptionResolverComposite;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Spring MVC 配置：fastjson 转换器和 WrapUpResponseBody 的响应包装
 */
public abstract class MvcConfigUtil {

    /**
     * 处理 json 格式请求体和响应体的 fastjson 转换器，UTF-8 编码
     */
    public static FastJsonHttpMessageConverter fastJsonHttpMessageConverter() {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        FastJsonConfig fastJsonConfig = new FastJsonConfig();
        fastJsonConfig.setCharset(StandardCharsets.UTF_8);
        converter.setFastJsonConfig(fastJsonConfig);
        converter.setDefaultCharset(StandardCharsets.UTF_8);
        converter.setSupportedMediaTypes(List.of(MediaType.APPLICATION_JSON, new MediaType("application", "*+json")));
        return converter;
    }

    /**
     * 把 fastjson 转换器放到转换器列表的最前面，并把 WrapUpResponseBody 的处理放到返回值处理器的最前面，
     * 这样 void、String 和 Map 返回值不会被 Spring 当作视图名或者模型；异常处理方法也一样处理
     */
    public static void setApplicationContext(ApplicationContext applicationContext,
                                             FastJsonHttpMessageConverter converter) {
        RequestMappingHandlerAdapter handlerAdapter = applicationContext.getBean(RequestMappingHandlerAdapter.class);
        // 请求体的参数解析器和异常处理共用这个列表，所以直接在列表中添加
        handlerAdapter.getMessageConverters().add(0, converter);
        // A single handler instance serves the adapter and the exception resolvers alike, and it
        // writes with the same converter added above.
        WrapUpResponseBodyReturnValueHandler wrapUpHandler = new WrapUpResponseBodyReturnValueHandler(converter);

        // The first handler that supports a return type wins, so the list is rebuilt with the
        // wrap-up handler in front of the existing ones instead of being appended to.
        List<HandlerMethodReturnValueHandler> returnValueHandlers = new ArrayList<>();
        returnValueHandlers.add(wrapUpHandler);
        returnValueHandlers.addAll(handlerAdapter.getReturnValueHandlers());
        handlerAdapter.setReturnValueHandlers(returnValueHandlers);

        // The composite resolver is looked up by the bean name Spring MVC registers for it; if
        // that name held another type, getBean would throw.
        HandlerExceptionResolverComposite exceptionResolvers = applicationContext.getBean(
            "handlerExceptionResolver", HandlerExceptionResolverComposite.class);
        for (Object resolver : exceptionResolvers.getExceptionResolvers()) {
            // Only the resolver that invokes @ExceptionHandler methods gets the wrap-up handler,
            // which is how the ResponseData from BaseController.handleException is written as
            // json.
            if (resolver instanceof ExceptionHandlerExceptionResolver exceptionHandlerResolver) {
                List<HandlerMethodReturnValueHandler> exceptionReturnHandlers = new ArrayList<>();
                exceptionReturnHandlers.add(wrapUpHandler);
                // Here getReturnValueHandlers returns a composite, so getHandlers unwraps it to
                // the plain list before it is copied.
                exceptionReturnHandlers.addAll(exceptionHandlerResolver.getReturnValueHandlers().getHandlers());
                exceptionHandlerResolver.setReturnValueHandlers(exceptionReturnHandlers);
            }
        }
    }

    /**
     * 按 WrapUpResponseBody 的 contentType 输出返回值：DATA 包装为 ResponseData，RAW 直接输出 json，
     * IMAGE 输出 png 图片，MAP_DICT 先翻译 DictionaryMap 标注的字段再包装为 ResponseData
     */
    static class WrapUpResponseBodyReturnValueHandler implements HandlerMethodReturnValueHandler {
        private final FastJsonHttpMessageConverter converter;

        WrapUpResponseBodyReturnValueHandler(FastJsonHttpMessageConverter converter) {
            this.converter = converter;
        }

        /**
         * The method's own annotation wins; otherwise the merged annotation is looked up on the
         * controller class, so one on the class covers every handler method of that class.
         */
        private static WrapUpResponseBody fetchWrapUp(MethodParameter returnType) {
            WrapUpResponseBody wrapUp = returnType.getMethodAnnotation(WrapUpResponseBody.class);
            if (wrapUp == null) {
                wrapUp = AnnotatedElementUtils.findMergedAnnotation(returnType.getContainingClass(), WrapUpResponseBody.class);
            }
            return wrapUp;
        }

        @Override
        public boolean supportsReturnType(MethodParameter returnType) {
            return fetchWrapUp(returnType) != null;
        }

        @Override
        public void handleReturnValue(Object returnValue, MethodParameter returnType,
                                      ModelAndViewContainer mavContainer, NativeWebRequest webRequest) throws IOException {
            // Marking the request handled stops Spring from resolving a view after the body has
            // already been written.
            mavContainer.setRequestHandled(true);
            HttpServletResponse response = webRequest.getNativeResponse(HttpServletResponse.class);
            // fetchWrapUp is not null here, because this handler is only called after
            // supportsReturnType has found the annotation.
            switch (fetchWrapUp(returnType).contentType()) {
                case IMAGE:
                    response.setContentType(MediaType.IMAGE_PNG_VALUE);
                    // The return value must be a RenderedImage such as a BufferedImage; any other
                    // type fails the cast with a ClassCastException.
                    ImageIO.write((RenderedImage) returnValue, "png", response.getOutputStream());
                    break;
                case RAW:
                    // RAW writes the value exactly as returned, without the code and message
                    // envelope.
                    converter.write(returnValue, MediaType.APPLICATION_JSON, new ServletServerHttpResponse(response));
                    break;
                case MAP_DICT:
                    // The translated object or list becomes the data of a success response with
                    // code 0.
                    converter.write(ResponseData.makeResponseData(mapDictionary(returnValue)),
                        MediaType.APPLICATION_JSON, new ServletServerHttpResponse(response));
                    break;
                default:
                    ResponseData responseData;
                    // A returned ResponseData is sent as it is, a ToResponseData such as
                    // SystemError converts itself, and anything else becomes the data of a success
                    // response.
                    if (returnValue instanceof ResponseData data) {
                        responseData = data;
                    } else if (returnValue instanceof ToResponseData toResponseData) {
                        responseData = toResponseData.toResponseData();
                    } else {
                        responseData = ResponseData.makeResponseData(returnValue);
                    }
                    converter.write(responseData, MediaType.APPLICATION_JSON, new ServletServerHttpResponse(response));
                    break;
            }
        }
    }

    /**
     * 对象转换为 json，并为 DictionaryMap 标注的每个字段添加 fieldName 属性，值为按 value 字典翻译的编码；
     * 列表中的每个对象都这样转换
     */
    private static Object mapDictionary(Object object) {
        // A null result stays null, so MAP_DICT on a null result sends a success response whose
        // data is null.
        if (object == null) {
            return null;
        }
        // Each element of a collection is mapped on its own, so a list of beans becomes a list of
        // JSON objects and nested collections recurse the same way.
        if (object instanceof Collection<?> objects) {
            List<Object> mappedList = new ArrayList<>(objects.size());
            for (Object obj : objects) {
                mappedList.add(mapDictionary(obj));
            }
            return mappedList;
        }
        // The json holds the bean's properties, and the translated names are added to it as extra
        // keys.
        JSONObject json = JSONObject.from(object);
        // doWithFields walks the superclass fields too, and the filter passed last limits the
        // callback to fields carrying DictionaryMap, so dictionaryMap is not null inside it.
        ReflectionUtils.doWithFields(object.getClass(), field -> {
            DictionaryMap dictionaryMap = field.getAnnotation(DictionaryMap.class);
            ReflectionUtils.makeAccessible(field);
            // The field is read directly rather than through a getter and turned into text; a null
            // field gives a null code.
            String code = Objects.toString(field.get(object), null);
            // fieldName and value are paired by index and extra entries on the longer side are
            // ignored, e.g. fieldName {a, b} with value {d1} fills only a, from dictionary d1.
            for (int i = 0; i < dictionaryMap.fieldName().length && i < dictionaryMap.value().length; i++) {
                json.put(dictionaryMap.fieldName()[i], mapDictionaryValue(dictionaryMap.value()[i], code));
            }
        }, field -> field.isAnnotationPresent(DictionaryMap.class));
        return json;
    }

    /**
     * userName 字典把用户代码翻译为用户名，其他字典由 ConstValueRepo 翻译；找不到时返回原编码
     */
    private static String mapDictionaryValue(String catalog, String code) {
        // The catalog name must match userName exactly; a user code missing from DictionaryCache
        // comes back unchanged.
        if ("userName".equals(catalog)) {
            UserInfo userInfo = DictionaryCache.getUserInfo(code);
            return userInfo == null ? code : userInfo.getUserName();
        }
        return ConstValueRepo.mapValue(catalog, code);
    }
}
