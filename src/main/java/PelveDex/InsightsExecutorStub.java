package PelveDex;

/**
 * Declares nothing of its own; all behavior comes from ExecutorBase.
 */
class InsightsExecutorStub extends ExecutorBase 
{
}
