/*
 * Stands in for the sandbox ("OJ") judge server that com.drarovia.training.sandbox.SandboxRun calls;
 * holds only what this project calls. It does the real work on this machine: compiles with the
 * local g++, keeps executables and uploaded files under ids in a temp folder until deleted, and
 * runs programs with time, memory, stack and output limits, measuring CPU time and peak memory.
 *
 *   POST /run          {"cmd":[{args, env, files:[stdin {content|fileId}, {name:"stdout",max}, {name:"stderr",max}],
 *                       cpuLimit, clockLimit (ns), memoryLimit, stackLimit (bytes),
 *                       copyIn:{name:{content|fileId}}, copyOut:[names], copyOutCached:[names]}]}
 *                      answers one result per cmd: status, originalStatus, exitStatus, error,
 *                      time (CPU ns), runTime (wall ns), memory (peak RSS bytes), files, fileIds
 *                      memoryLimit is held on the resident memory of the started process itself
 *                      (polled), so a compiler's own subprocesses are not held to it
 *   POST /file?name=   body is the file; answers its id
 *   DELETE /file/{id}
 *
 * Start (after mvn has resolved the project's dependencies):
 *   java -cp ~/.m2/repository/com/alibaba/fastjson2/fastjson2/2.0.66/fastjson2-2.0.66.jar stubs/sandbox/SandboxServer.java 5050
 */

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class SandboxServer {

    // The runner forks the program with the limits set, polls its memory and wall time, and
    // writes "exit signal cpuNs wallNs maxRssBytes killed(1 time, 2 memory)" to the result file.
    private static final String RUNNER_SOURCE = """
        #include <signal.h>
        #include <stdio.h>
        #include <stdlib.h>
        #include <time.h>
        #include <unistd.h>
        #include <sys/resource.h>
        #include <sys/wait.h>

        static long long now() {
            struct timespec t;
            clock_gettime(CLOCK_MONOTONIC, &t);
            return t.tv_sec * 1000000000LL + t.tv_nsec;
        }

        // runner <result file> <cpu ns> <clock ns> <memory bytes> <stack bytes> <program> [args...]
        int main(int argc, char **argv) {
            long long cpu = atoll(argv[2]), clock = atoll(argv[3]), memory = atoll(argv[4]);
            long long start = now();
            pid_t pid = fork();
            if (pid == 0) {
                struct rlimit r;
                r.rlim_cur = (cpu + 999999999LL) / 1000000000LL;
                r.rlim_max = r.rlim_cur + 1;
                setrlimit(RLIMIT_CPU, &r);
                r.rlim_cur = r.rlim_max = atoll(argv[5]);
                setrlimit(RLIMIT_STACK, &r);
                execvp(argv[6], argv + 6);
                perror(argv[6]);
                _exit(127);
            }
            char statm[64];
            snprintf(statm, sizeof statm, "/proc/%d/statm", pid);
            long page = sysconf(_SC_PAGESIZE);
            int status, killed = 0;
            struct rusage ru;
            while (wait4(pid, &status, WNOHANG, &ru) == 0) {
                long size, rss = 0;
                FILE *f = fopen(statm, "r");
                if (f) {
                    if (fscanf(f, "%ld %ld", &size, &rss) != 2)
                        rss = 0;
                    fclose(f);
                }
                if (!killed && rss * page > memory)
                    killed = 2;
                else if (!killed && now() - start > clock)
                    killed = 1;
                if (killed)
                    kill(pid, SIGKILL);
                usleep(1000);
            }
            if (WIFSIGNALED(status) && WTERMSIG(status) == SIGXCPU)
                killed = 1;
            long long wall = now() - start;
            long long used = (ru.ru_utime.tv_sec + ru.ru_stime.tv_sec) * 1000000000LL
                + (ru.ru_utime.tv_usec + ru.ru_stime.tv_usec) * 1000LL;
            FILE *out = fopen(argv[1], "w");
            fprintf(out, "%d %d %lld %lld %lld %d\\n", WIFEXITED(status) ? WEXITSTATUS(status) : -1,
                WIFSIGNALED(status) ? WTERMSIG(status) : 0, used, wall, ru.ru_maxrss * 1024LL, killed);
            fclose(out);
            return 0;
        }
        """;

    private static Path root;
    private static Path store;
    private static Path runner;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
        root = Files.createTempDirectory("sandbox");
        store = Files.createDirectory(root.resolve("files"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(root)));
        runner = buildRunner();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/run", handler(SandboxServer::run));
        server.createContext("/file", handler(SandboxServer::file));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("sandbox listening on 127.0.0.1:" + port + ", files in " + root);
    }

    private static Path buildRunner() throws Exception {
        Path source = root.resolve("runner.cpp");
        Path exe = root.resolve("runner");
        Files.writeString(source, RUNNER_SOURCE);
        Process p = new ProcessBuilder("g++", "-O2", source.toString(), "-o", exe.toString())
            .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("cannot build the runner with g++");
        }
        return exe;
    }

    interface Action {
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(Action action) {
        return exchange -> {
            int code = 200;
            byte[] body;
            try {
                body = action.answer(exchange);
            } catch (Exception e) {
                // An exception while running any command fails the whole batch here with HTTP 500
                // and the exception text, so no per-command results come back, whereas the real
                // judge server reports a failing command inside its result list.
                code = e instanceof NoSuchFileException ? 404 : 500;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    private static byte[] file(HttpExchange exchange) throws Exception {
        if ("POST".equals(exchange.getRequestMethod())) {
            String id = newId();
            Files.copy(exchange.getRequestBody(), store.resolve(id));
            return id.getBytes(StandardCharsets.UTF_8);
        }
        // DELETE /file/{id}
        Files.delete(store.resolve(exchange.getRequestURI().getPath().substring("/file/".length())));
        return new byte[0];
    }

    private static byte[] run(HttpExchange exchange) throws Exception {
        JSONArray cmds = JSON.parseObject(exchange.getRequestBody().readAllBytes()).getJSONArray("cmd");
        JSONArray results = new JSONArray();
        for (int i = 0; i < cmds.size(); i++) {
            results.add(runCmd(cmds.getJSONObject(i)));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return results.toJSONString(JSONWriter.Feature.LargeObject).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject runCmd(JSONObject cmd) throws Exception {
        Path work = Files.createTempDirectory(root, "run");
        try {
            Path box = Files.createDirectory(work.resolve("box"));
            JSONObject copyIn = cmd.getJSONObject("copyIn");
            if (copyIn != null) {
                for (String name : copyIn.keySet()) {
                    copyIn(copyIn.getJSONObject(name), box.resolve(name));
                }
            }
            JSONArray files = cmd.getJSONArray("files");
            Path stdin = work.resolve("stdin");
            // Only content and fileId are read for stdin and for copyIn entries; other sources the
            // real request format allows, such as a local src path, are not handled here.
            copyIn(files.getJSONObject(0), stdin);
            Path result = work.resolve("result");
            long cpuLimit = cmd.getLongValue("cpuLimit");
            long memoryLimit = cmd.getLongValue("memoryLimit");

            List<String> command = new ArrayList<>(List.of(runner.toString(), result.toString(),
                String.valueOf(cpuLimit), String.valueOf(cmd.getLongValue("clockLimit")),
                String.valueOf(memoryLimit), String.valueOf(cmd.getLongValue("stackLimit"))));
            command.addAll(cmd.getJSONArray("args").toJavaList(String.class));
            ProcessBuilder builder = new ProcessBuilder(command).directory(box.toFile())
                .redirectInput(stdin.toFile());
            builder.environment().clear();
            JSONArray env = cmd.getJSONArray("env");
            if (env != null) {
                for (String pair : env.toJavaList(String.class)) {
                    int eq = pair.indexOf('=');
                    builder.environment().put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            Process process = builder.start();
            Collector stdout = new Collector(process, process.getInputStream(), files.getJSONObject(1));
            Collector stderr = new Collector(process, process.getErrorStream(), files.getJSONObject(2));
            stdout.start();
            stderr.start();
            process.waitFor();
            stdout.join();
            stderr.join();

            String[] r = Files.readString(result).trim().split(" ");
            int exitStatus = Integer.parseInt(r[0]);
            int signal = Integer.parseInt(r[1]);
            long time = Long.parseLong(r[2]);
            long memory = Long.parseLong(r[4]);
            int killed = Integer.parseInt(r[5]);
            String status = "Accepted";
            String error = null;
            if (stdout.exceeded || stderr.exceeded) {
                status = "Output Limit Exceeded";
                error = "output over " + (stdout.exceeded ? stdout.max : stderr.max) + " bytes";
            } else if (killed == 1 || time > cpuLimit) {
                status = "Time Limit Exceeded";
                error = "time limit " + cpuLimit / 1000000 + " ms exceeded";
            } else if (killed == 2) {
                status = "Memory Limit Exceeded";
                error = "memory limit " + memoryLimit + " bytes exceeded";
            } else if (signal != 0) {
                status = "Signalled";
                error = "killed by signal " + signal;
            } else if (exitStatus != 0) {
                status = "Nonzero Exit Status";
                error = "exit status " + exitStatus;
            }

            JSONObject fileIds = new JSONObject();
            JSONArray cached = cmd.getJSONArray("copyOutCached");
            if (cached != null && "Accepted".equals(status)) {
                for (String name : cached.toJavaList(String.class)) {
                    if (!Files.exists(box.resolve(name))) {
                        status = "File Error";
                        error = "no file " + name;
                        break;
                    }
                    String id = newId();
                    Files.move(box.resolve(name), store.resolve(id));
                    fileIds.put(name, id);
                }
            }
            Map<String, Collector> collectors = new HashMap<>();
            collectors.put(stdout.name, stdout);
            collectors.put(stderr.name, stderr);
            JSONObject outFiles = new JSONObject();
            JSONArray copyOut = cmd.getJSONArray("copyOut");
            // Only the stdout and stderr collectors can be copied out, and any other name in
            // copyOut is skipped without an error, whereas the real server copies that file out of
            // the program's folder.
            if (copyOut != null) {
                for (String name : copyOut.toJavaList(String.class)) {
                    if (collectors.containsKey(name)) {
                        outFiles.put(name, collectors.get(name).data.toString(StandardCharsets.UTF_8));
                    }
                }
            }

            JSONObject answer = new JSONObject();
            answer.put("status", status);
            answer.put("originalStatus", status);
            answer.put("exitStatus", exitStatus);
            answer.put("error", error);
            answer.put("time", time);
            answer.put("runTime", Long.parseLong(r[3]));
            answer.put("memory", memory);
            answer.put("files", outFiles);
            answer.put("fileIds", fileIds);
            return answer;
        } finally {
            deleteTree(work);
        }
    }

    private static void copyIn(JSONObject file, Path target) throws IOException {
        if (file.containsKey("fileId")) {
            Files.copy(store.resolve(file.getString("fileId")), target, StandardCopyOption.COPY_ATTRIBUTES);
        } else {
            Files.writeString(target, file.getString("content"));
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void deleteTree(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // Reads one output of the program, keeping at most max bytes; past that it kills the program.
    static class Collector extends Thread {
        final Process process;
        final InputStream in;
        final String name;
        final long max;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        volatile boolean exceeded;

        Collector(Process process, InputStream in, JSONObject file) {
            this.process = process;
            this.in = in;
            this.name = file.getString("name");
            this.max = file.getLongValue("max");
        }

        @Override
        public void run() {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (data.size() + n <= max) {
                        data.write(buf, 0, n);
                    } else if (!exceeded) {
                        exceeded = true;
                        process.descendants().forEach(ProcessHandle::destroyForcibly);
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }
}
