package scan;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// A pool of rule engines: a task waits for a free one and gives it back when done
public class ResourcePool {
    private final BlockingQueue<Resource> free = new LinkedBlockingQueue<>();
    private final int size;

    public ResourcePool(int size) {
        this.size = size;
        for(int i=0; i<size; i++) {
            free.add(new Resource(i));
        }
    }

    public int getSize() { return size; }

    public Resource getResource() {
        try {
            return free.take();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void freeResource(Resource r) {
        free.add(r);
    }
}
