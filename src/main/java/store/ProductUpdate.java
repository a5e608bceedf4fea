/*
 * Carries one product change to listeners. init fills the type, product, units and time, and
 * setHandler attaches a handler and payload.
 */
package store;

import app.event.GameEvent;

public class ProductUpdate extends GameEvent
{
    public Product product;
    public UpdateHandler handler;
    public Object payload;
    public int units;

    public boolean isCompleted()
    {
        // Completed means type 3 with zero units left.
        return ((type == 3) && (units == 0));
    }

    public void init(int type, Product p, int u, long tsp)
    {
        this.type = type;
        product   = p;
        units     = u;
        time      = tsp;
    }

    public void setHandler(UpdateHandler h, Object p)
    {
        handler = h;
        payload = p;
    }

    @Override
    public void reset()
    {
        super.reset();
        // Only the product is cleared here; handler, payload and units keep their values until the
        // next init or setHandler.
        product = null;
    }
}
