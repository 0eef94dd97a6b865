/*
 * Outermost holder of a single service delivery; it adds no data of its own and only passes the
 * reference through.
 */
package com.elsarel.android.sanfran.model.siri;

public class Siri
{
    private ServiceDelivery ServiceDelivery;

    public ServiceDelivery getServiceDelivery ()
    {
        return ServiceDelivery;
    }

    public void setServiceDelivery (ServiceDelivery ServiceDelivery)
    {
        this.ServiceDelivery = ServiceDelivery;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ServiceDelivery = "+ServiceDelivery+"]";
    }
}
