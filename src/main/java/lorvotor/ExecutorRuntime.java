/*
 * Runs every applet-runtime operation on one private worker thread and blocks the caller until it
 * finishes. Each public method wraps a static RuntimeFacade call in a small Callable and hands it
 * to runOnExecutor, which submits it and waits on the Future, so calls from different callers run
 * one at a time in submission order. The constructor first makes sure RuntimeFacade holds a
 * ThreadLocalRuntime. Register and create do registration and installation inside a single task
 * through the static delegate helpers.
 */
package lorvotor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.lorvotor.AppletRuntime;
import app.lorvotor.ByteSource;
import app.lorvotor.AppletInstallCallback;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

public class ExecutorRuntime implements AppletRuntime {

    /**
     * Single-thread executor created in the constructor and never replaced; every task of this
     * instance shares its thread.
     */
    private final ExecutorService executor;

    public ExecutorRuntime() {
        // Runs before any task can be submitted, so every task works against the runtime installed
        // here.
        RuntimeFacade.ensureDefaultRuntime();
        // One thread runs all tasks in order, so runtime calls never overlap. It is a daemon, so an
        // idle runtime does not keep the process alive.
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Does the install in the calling thread without submitting a task; tasks already on the
     * single executor thread use it, because submitting and waiting from that thread would block
     * forever.
     */
    public static AID delegateInstall(ExecutorRuntime runtime, AID aid, byte[] bytes, short start, byte len) {
        return runtime.installApplet(aid, bytes, start, len);
    }

    /**
     * Rejects a null installer with ILLEGAL_VALUE before anything is registered, then returns the
     * same AID it was given.
     */
    private AID registerLocal(AID aid, AppletInstallCallback installer) {
        if(installer == null) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        RuntimeFacade.getRuntime().register(aid, installer);
        return aid;
    }

    public static AID delegateRegister(ExecutorRuntime runtime, AID aid, AppletInstallCallback installer) {
        return runtime.registerLocal(aid, installer);
    }

    /**
     * Makes the target AID the selected one while its installer runs, then restores the previously
     * selected AID in finally, whether the install succeeds or throws.
     */
    private AID installApplet(AID aid, byte[] bytes, short start, byte len) {
        AID contextAid = RuntimeFacade.getRuntime().getSelectedAid();
        try {
            RuntimeFacade.getRuntime().setSelectedAid(aid);
            AppletInstallCallback installer = RuntimeFacade.getRuntime().getInstaller(aid);
            if(installer == null) {
                SystemException.throwIt(SystemException.ILLEGAL_AID);
            }
            installer.install(bytes, start, len);
        } catch(Exception e) {
            SystemException.throwIt(RuntimeFacade.ERROR_RUNTIME_FAILURE);
        } finally {
            RuntimeFacade.getRuntime().setSelectedAid(contextAid);
        }
        return aid;
    }

    /**
     * Blocks until the task completes and returns its value; an interrupted wait and an exception
     * thrown by the task both become a SystemException with the same reason.
     */
    public <T> T runOnExecutor(ExecutorService executor, Callable<T> task) {
        Future<T> future = executor.submit(task);
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new SystemException((short) 28416);
        } catch (ExecutionException e) {
            throw new SystemException((short) 28416);
        }
    }

    @Override
    public void setStatusByte(byte state) {
        class SetStateTask implements Callable<Void> {
            public Void runSetState() {
                RuntimeFacade.setStatusByte(state);
                return null;
            }

            @Override
            public Void call() {
                return runSetState();
            }
        }
        runOnExecutor(executor, new SetStateTask());
    }

    @Override
    public AID toAid(byte[] aid, short offset, byte length) {
        class CreateAidTask implements Callable<AID> {

            @Override
            public AID call() {
                return RuntimeFacade.createAid(aid, offset, length);
            }
        }
        return runOnExecutor(executor, new CreateAidTask());
    }

    @Override
    public ByteSource processApdu(Apdu apdu) {
        class ProcessApduTask implements Callable<ByteSource> {

            @Override
            public ByteSource call() {
                return RuntimeFacade.processApdu(apdu);
            }
        }
        return runOnExecutor(executor, new ProcessApduTask());
    }

    @Override
    public void reset() {
        // Transient state is cleared in its own task first, and the reset runs as a second,
        // separate task, so tasks from other callers may be queued between the two.
        flushState();
        class ResetTask implements Callable<Void> {
            public Void runReset() {
                RuntimeFacade.getRuntime().reset();
                return null;
            }

            @Override
            public Void call() {
                return runReset();
            }
        }
        runOnExecutor(executor, new ResetTask());
    }

    @Override
    public AID registerApplet(AID aid, AppletInstallCallback handler) {
        class RegisterTask implements Callable<AID> {
            public AID runRegister() {
                // Already on the executor thread, so do the install work directly.
                delegateRegister(ExecutorRuntime.this, aid, handler);
                return delegateInstall(ExecutorRuntime.this, aid, new byte[0], (short) 0, (byte) 0);
            }

            @Override
            public AID call() {
                return runRegister();
            }
        }
        return runOnExecutor(executor, new RegisterTask());
    }

    @Override
    public ByteSource selectApplet(AID aid) {
        class SelectAppletTask implements Callable<ByteSource> {
            public ByteSource runSelectApplet() {
                return RuntimeFacade.selectApplet(aid);
            }

            @Override
            public ByteSource call() {
                return runSelectApplet();
            }
        }
        return runOnExecutor(executor, new SelectAppletTask());
    }

    @Override
    public AID createApplet(AID delegateAid, AppletInstallCallback appletHandler,
                             byte[] params, short paramsOffset, byte paramsLength) {
        class InstallAppletTask implements Callable<AID> {
            public AID runInstallApplet() {
                delegateRegister(ExecutorRuntime.this, delegateAid, appletHandler);
                return delegateInstall(ExecutorRuntime.this, delegateAid, params, paramsOffset, paramsLength);
            }

            @Override
            public AID call() {
                return runInstallApplet();
            }
        }
        return runOnExecutor(executor, new InstallAppletTask());
    }

    @Override
    public void flushState() {
        class EnsureRuntimeTask implements Callable<Void> {
            public Void runClearTransientState() {
                RuntimeFacade.getRuntime().clearTransientState();
                return null;
            }

            @Override
            public Void call() {
                return runClearTransientState();
            }
        }
        runOnExecutor(executor, new EnsureRuntimeTask());
    }

    @Override
    public ByteSource processCommand(Apdu apdu) {
        class ProcessCommandTask implements Callable<ByteSource> {
            public ByteSource runProcessCommand() {
                return RuntimeFacade.processCommand(apdu);
            }

            @Override
            public ByteSource call() {
                return runProcessCommand();
            }
        }
        return runOnExecutor(executor, new ProcessCommandTask());
    }

    @Override
    public Applet getAppletObject(AID aid) {
        class GetAppletTask implements Callable<Applet> {

            @Override
            public Applet call() {
                return RuntimeFacade.getRuntime().getApplet(aid);
            }
        }
        return runOnExecutor(executor, new GetAppletTask());
    }
}
