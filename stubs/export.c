/* Stand-in for the app's native ffmpeg library "export": runs Debian's ffmpeg
 * binary in a child process with the given arguments and returns its exit status. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_meldavo_audiocutter_videocutter_meldavo_VideoaudioConvert_export(
        JNIEnv *env, jclass cls, jobjectArray args)
{
    (void) cls;
    if (args == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, args);
    if (n < 1)
        return -1;

    /* Copy the Java strings into a NULL-terminated argv. */
    char **argv = calloc((size_t) n + 1, sizeof(char *));
    if (argv == NULL)
        return -1;
    int ok = 1;
    for (jsize i = 0; i < n && ok; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        if (s == NULL) {
            argv[i] = strdup("");
        } else {
            const char *c = (*env)->GetStringUTFChars(env, s, NULL);
            if (c == NULL) {
                ok = 0;
            } else {
                argv[i] = strdup(c);
                (*env)->ReleaseStringUTFChars(env, s, c);
            }
            (*env)->DeleteLocalRef(env, s);
        }
        if (ok && argv[i] == NULL)
            ok = 0;
    }

    int result = -1;
    if (ok) {
        pid_t pid = fork();
        if (pid == 0) {
            /* Child: stdin from /dev/null, stdout onto stderr, then run ffmpeg. */
            int in = open("/dev/null", O_RDONLY);
            if (in >= 0) {
                dup2(in, STDIN_FILENO);
                if (in != STDIN_FILENO)
                    close(in);
            }
            dup2(STDERR_FILENO, STDOUT_FILENO);
            execvp("ffmpeg", argv);
            _exit(127);
        } else if (pid > 0) {
            int status;
            pid_t r;
            do {
                r = waitpid(pid, &status, 0);
            } while (r < 0 && errno == EINTR);
            if (r == pid && WIFEXITED(status))
                result = WEXITSTATUS(status);
        }
    }

    for (jsize i = 0; i < n; i++)
        free(argv[i]);
    free(argv);
    return result;
}
