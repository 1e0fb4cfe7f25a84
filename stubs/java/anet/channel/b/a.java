// Stands in for the Alibaba network SDK (anet.channel), which no package registry serves: the base
// type of the plugins that anet.channel.b.g creates from the registry in anet.channel.b.f.
package anet.channel.b;

public interface a {
}
