/*
 * Holds a service delivery just as Siri does, with the same field and accessors; the two differ
 * only in their toString labels.
 */
package com.elsarel.android.sanfran.model.siri;

public class SiriWrapper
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
        return "SiriWrapper{" +
                "ServiceDelivery=" + ServiceDelivery +
                '}';
    }
}
