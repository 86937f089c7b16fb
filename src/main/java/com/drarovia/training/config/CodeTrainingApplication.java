package com.drarovia.training.config;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from this package, and SpringMvcApplicationConfig widens it to all of
 * com.drarovia.training.
 */
@SpringBootApplication
public class CodeTrainingApplication {

    /*
      spring boot 启动型入口
     */
    public static void main(String[] args) {
        // Starts the Spring context that loads every configuration class below.
        SpringApplication.run(CodeTrainingApplication.class, args);
    }
}
