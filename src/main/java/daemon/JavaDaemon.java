package daemon;

import java.util.Arrays;

public class JavaDaemon {
        public void init(String[] args) {
            System.out.printf("Init params %s%n", Arrays.toString(args));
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
