package daemon;

import java.util.Arrays;

public class JavaDaemon {
        public void init(String[] args) {
            // No trailing newline is printed, so the next message continues on this line.
            System.out.printf("Init params %s", Arrays.toString(args));
        }

        public void start() {
            System.out.println("start server life...");
        }

        public void stop() {
            System.out.println("stop signal recieved...");
        }

        public void destroy() {
            System.out.println("destoying all objects...");
        }
    }
