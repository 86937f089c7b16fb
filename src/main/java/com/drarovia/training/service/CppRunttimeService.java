/*
 * Declares two operations, running a program and submitting a user program, each with a local and
 * a remote variant that returns ResponseData.
 */
package com.drarovia.training.service;

import com.drarovia.training.dto.ProgramDto;
import com.drarovia.training.framework.common.ResponseData;
import com.drarovia.training.module.UserProgram;

import java.io.IOException;

public interface CppRunttimeService {

    ResponseData runProgramLocal(ProgramDto programDto) throws IOException;
    /**
     * Unlike the other three methods, the remote run declares no IOException.
     */
    ResponseData runProgramRemote(ProgramDto programDto);

    ResponseData submitProgramLocal(UserProgram userProgram) throws IOException;
    ResponseData submitProgramRemote(UserProgram userProgram) throws IOException;
}
