package PelveDex;

/**
 * Declares nothing of its own; all behavior comes from AbstractInsightsExecutor.
 */
class InsightsExecutorStub extends AbstractInsightsExecutor 
{
}
